/*
 * Robolectric tests of note storage: the NoteDao round trip through db(), DatabaseManager's async
 * query path and its init rules, the app secret, and uniqueness of a note's time. The init tests
 * show that getInstance fails before init and that a database that cannot open surfaces as an
 * error rather than a wait.
 */
package me.lam.securenotes;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.storage.DatabaseManager;
import app.storage.Note;
import me.lam.base.BaseApplication;
import me.lam.securenotes.Main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StorageTest extends AppTestSupport {

    @Test
    public void databaseOpensOnStartAndStoresNotes() throws Exception {
        MainActivity main = launch().get();

        // Inserted, read back, updated and deleted through the session's NoteDao
        Note note = note("first", 1000L, true);
        // The id is filled in by the insert.
        assertNotNull(note.getId());
        note.setContent("changed");
        db(dao -> { dao.update(note); return null; });
        Note loaded = db(dao -> (Note) dao.load(note.getId()));
        assertEquals("changed", loaded.getContent());
        assertTrue(loaded.isVisible());
        db(dao -> { dao.delete(note); return null; });
        assertEquals(0L, (long) db(dao -> dao.count()));

        // The screens' path: the call runs off the main thread, the result comes back on it
        note("second", 2000L, false);
        // The callback sets this on another turn of the loop; the atomic holder lets the waitUntil
        // lambda read it.
        AtomicReference<List> result = new AtomicReference<>();
        DatabaseManager.queryForActivity(main, Note.class,
                new DatabaseManager.DaoFunction<NoteDao, List>() {
                    @Override
                    public List call(NoteDao dao) {
                        return dao.loadAll();
                    }
                },
                new DatabaseManager.DaoAction<List>() {
                    @Override
                    public void call(List notes) {
                        result.set(notes);
                    }
                });
        waitUntil(() -> result.get() != null);
        // Only "second" remains, since "first" was deleted above.
        assertEquals("second", ((Note) result.get().get(0)).getContent());
        assertFalse(((Note) result.get().get(0)).isVisible());
    }

    @Test
    public void initOpensTheDatabaseOffTheMainThreadAndGetInstanceWaitsForIt() throws Exception {
        // No init has run yet in this test, so getInstance throws rather than returning.
        try {
            DatabaseManager.getInstance();
            fail();
        } catch (RuntimeException expected) {
        }
        DatabaseManager.init(app);
        // A freshly opened database holds no notes.
        assertEquals(0L, (long) db(dao -> dao.count()));
    }

    @Test
    public void aDatabaseThatCannotOpenFailsGetInstanceInsteadOfWaiting() throws Exception {
        // A directory at the database file's path, so the database cannot open.
        app.getDatabasePath("database.db").mkdirs();
        DatabaseManager.init(app);
        try {
            db(dao -> null);
            fail();
        } catch (java.util.concurrent.ExecutionException expected) {
            // The open failure reaches the caller wrapped in ExecutionException, with the same
            // message as a missing init.
            assertEquals("Did not call init before use.", expected.getCause().getMessage());
        }
    }

    @Test
    public void secretIsMadeOnceAndKept() {
        String secret = BaseApplication.getSecret(app);
        // At least 32 characters long.
        assertTrue(secret.length() >= 32);
        // A second call gives the same value, so it is stored on the first call, not remade.
        assertEquals(secret, BaseApplication.getSecret(app));
    }

    @Test
    public void dateTimeIsUnique() throws Exception {
        launch();
        note("one", 5000L, true);
        try {
            // A second note at the same time of 5000 must be rejected.
            note("two", 5000L, true);
            fail();
        } catch (Exception expected) {
        }
    }
}
