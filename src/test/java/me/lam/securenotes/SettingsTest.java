/*
 * Robolectric tests of the settings screen's backup, restore, memo import and file picker, driven
 * through MainActivity the way a user taps it. openSettings must run first: it sets the shared
 * main field that snackbar, backup and restore read. backup() taps the first row and returns a
 * copy of the file the share chooser carries. restore() taps the second row, answers the document
 * picker with a file Uri and waits for the result snackbar, and contents() reads the stored notes
 * back in time order for the assertions.
 */
package me.lam.securenotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.storage.Note;
import me.lam.base.BaseApplication;
import me.lam.securenotes.Main.MainActivity;
import me.lam.securenotes.Main.settings.FileExplorerActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    /**
     * Set by openSettings; every helper below reads it, so a test that skips openSettings gets a
     * null here.
     */
    private MainActivity main;

    private MainActivity openSettings() throws Exception {
        main = launch().get();
        // Pops any activity start queued during launch, so later reads of the queue in backup and
        // restore see only intents from the settings rows.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.bottom_navigation_tab_2).performClick();
        settle(200);
        return main;
    }

    private String snackbar() {
        // Null when no snackbar is showing; restore and the tests wait on this to tell one result
        // from the next.
        TextView text = main.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Taps backup and returns the file that the chooser's ACTION_SEND carries. */
    private File backup() throws Exception {
        main.findViewById(R.id.SettingsFragment_Row1).performClick();
        // A one-slot array, because the lambda cannot assign a local; the condition stores
        // whatever it pops.
        Intent[] started = new Intent[1];
        // The chooser may start some time after the click, so the queue is polled until it yields
        // an intent.
        waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent chooser = started[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Without the read grant the receiving app could not open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("me.lam.securenotes.fileprovider", uri.getAuthority());
        File copy = File.createTempFile("backup", ".notes");
        // Reads the Uri through the content resolver, as a receiving app would, into a temp file
        // that restore tests can hand back later.
        Files.copy(app.getContentResolver().openInputStream(uri), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    /** Picks the file in the document picker (request 21), as the restore row asks. */
    private void restore(File file) throws Exception {
        main.findViewById(R.id.SettingsFragment_Row2).performClick();
        settle(200);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Answers the picker with RESULT_OK and a file Uri in place of a document Uri.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUntil(() -> snackbar() != null);
    }

    private static List<String> contents() throws Exception {
        List<String> contents = new ArrayList<>();
        // Ascending datetime, so notes stored at 1000 and 2000 come back in that order whatever
        // their insertion order.
        for (Object note : db(dao -> dao.queryBuilder().orderAsc(NoteDao.Properties.Datetime).list())) {
            contents.add(((Note) note).getContent());
        }
        return contents;
    }

    @Test
    public void backupIsAnEncryptedZipOfTheDatabaseSentByEmail() throws Exception {
        openSettings();
        note("keep me", 1000L, true);
        ZipFile zip = new ZipFile(backup());
        assertTrue(zip.isEncrypted());
        // The zip is encrypted, so the entries can be extracted only after the app's secret is set
        // as the password.
        zip.setPassword(BaseApplication.getSecret(app));
        File out = Files.createTempDirectory("unzipped").toFile();
        zip.extractAll(out.getPath());
        assertTrue(new File(out, "database.db").length() > 0);
        // Before Q the backup is written beside the database in the external folder
        File external = new File(Environment.getExternalStorageDirectory(), ".me.lam.securenotes/database.notes");
        // getUriForFile throws IllegalArgumentException when no configured root holds the file, so
        // a content Uri here shows the provider covers that folder.
        assertEquals("content", FileProvider.getUriForFile(app, "me.lam.securenotes.fileprovider", external).getScheme());
    }

    @Test
    public void restoringANotesBackupReplacesTheNotesTwice() throws Exception {
        openSettings();
        note("first", 1000L, true);
        note("second", 2000L, false);
        File backup = backup();
        // Wiping the notes and adding a later one makes the assertions below tell replacement from
        // merging: "made later" must be gone.
        db(dao -> { dao.deleteAll(); return null; });
        note("made later", 3000L, true);

        restore(backup);
        assertEquals(app.getString(R.string.SettingsFragment_restoreFromSDCard_succeedtoast), snackbar());
        assertEquals(java.util.Arrays.asList("first", "second"), contents());
        // The restore leaves the user on the settings screen.
        assertEquals("Settings", main.getTitle().toString());

        note("made after the restore", 4000L, true);
        // The first snackbar must go away, or restore()'s wait would return at once on the old
        // text.
        waitUntil(() -> snackbar() == null);
        // A second restore over a database already replaced once must give the same two notes.
        restore(backup);
        assertEquals(app.getString(R.string.SettingsFragment_restoreFromSDCard_succeedtoast), snackbar());
        assertEquals(java.util.Arrays.asList("first", "second"), contents());
    }

    @Test
    public void restoringOverALocalCopyLeftInPlaceReplacesTheNotes() throws Exception {
        openSettings();
        note("backed up", 1000L, true);
        File backup = backup();
        note("made later", 2000L, true);
        // An empty file left where a local copy of the database would sit; the restore must still
        // succeed over it.
        File copy = new File(app.getFilesDir(), ".me.lam.securenotes/database.db");
        copy.getParentFile().mkdirs();
        copy.createNewFile();

        restore(backup);
        assertEquals(app.getString(R.string.SettingsFragment_restoreFromSDCard_succeedtoast), snackbar());
        assertEquals(java.util.Arrays.asList("backed up"), contents());
    }

    @Test
    public void memoFileAddsNotesAndUpdatesThoseWithTheSameTime() throws Exception {
        openSettings();
        note("old text", 1000L, true);
        ArrayList<HashMap<String, Object>> memos = new ArrayList<>();
        // The first entry shares time 1000 with the stored note and replaces its text; "2000" is a
        // string time and is still added; as the expected list shows, the null content and the
        // unreadable time "soon" add nothing.
        for (Object[] memo : new Object[][] {{"new text", 1000L}, {"added", "2000"}, {null, 3000L}, {"skipped", "soon"}}) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("content", memo[0]);
            map.put("datetime", memo[1]);
            memos.add(map);
        }
        File file = new File(app.getCacheDir(), "old.memo");
        // Plain Java serialization of the list of maps, which is what a .memo file holds here.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(memos);
        }
        restore(file);
        assertEquals(app.getString(R.string.SettingsFragment_restoreFromSDCard_succeedtoast), snackbar());
        assertEquals(java.util.Arrays.asList("new text", "added"), contents());
    }

    @Test
    public void emptyUnreadableOrWronglyNamedFilesFail() throws Exception {
        openSettings();
        note("untouched", 1000L, true);
        // Two empty files with accepted extensions and one with another extension; each must fail
        // and leave the stored note alone.
        for (String name : new String[] {"empty.notes", "empty.memo", "notes.txt"}) {
            File file = new File(app.getCacheDir(), name);
            file.createNewFile();
            restore(file);
            assertEquals(app.getString(R.string.SettingsFragment_restoreFromSDCard_failedtoast), snackbar());
            assertEquals(java.util.Arrays.asList("untouched"), contents());
            // Cleared before the next name, so the next restore waits for its own snackbar.
            waitUntil(() -> snackbar() == null);
        }
    }

    @Test
    public void fileExplorerOpensAFolderAndPicksABackup() throws Exception {
        File root = Files.createTempDirectory("storage").toFile();
        new File(root, "backups").mkdir();
        new File(root, "backups/notes.notes").createNewFile();
        new File(root, "backups/photo.jpg").createNewFile();
        // Filters to .notes and .memo, single selection, directories not selectable, starting at
        // the temp root.
        Intent intent = new Intent(app, FileExplorerActivity.class)
                .putExtra("title", "Pick")
                .putExtra("START_PATH", root.getPath())
                .putExtra("CAN_SELECT_DIR", false)
                .putExtra("FORMAT_FILTER", new String[] {".notes", ".memo"})
                .putExtra("SELECTION_MODE", 1);
        launch();
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
        settle(200);
        ListView list = explorer.findViewById(R.id.file_list);
        // Position 1 holds the subfolder, named with a trailing slash.
        assertEquals("backups/", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        // photo.jpg is filtered out, leaving two entries with the backup at position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("notes.notes", list.getAdapter().getItem(1));
        // Nothing is picked yet, so select stays disabled until a file is clicked.
        assertFalse(explorer.findViewById(R.id.select_button).isEnabled());
        list.performItemClick(null, 1, 1);
        explorer.findViewById(R.id.select_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        // The result carries the picked file's full path, not only its name.
        assertEquals(new File(root, "backups/notes.notes").getPath(), shadowOf(explorer).getResultIntent().getStringExtra("RESULT_PATH"));
        assertEquals("Pick", explorer.getTitle().toString());
    }
}
