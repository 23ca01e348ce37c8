package mvp;

import java.util.List;

import app.lifecycle.LifecycleFragment;
import app.storage.DatabaseManager;
import app.storage.Note;
import me.lam.securenotes.NoteDao;

/**
 * The notes of a page, read and changed off the main thread; results come back on it.
 */
public final class NotesModel {

    private final LifecycleFragment fragment;

    public NotesModel(LifecycleFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The visible notes (view type 0) or the hidden ones (1), newest first.
     */
    void loadNotes(final int viewType, DatabaseManager.DaoAction<List<Note>> onLoaded) {
        DatabaseManager.queryForFragment(fragment, Note.class, new DatabaseManager.DaoFunction<NoteDao, List<Note>>() {
            @Override
            public List<Note> call(NoteDao dao) {
                return dao.queryBuilder()
                        .where(NoteDao.Properties.Visible.eq(viewType == 0))
                        .orderDesc(NoteDao.Properties.Datetime)
                        .list();
            }
        }, onLoaded);
    }

    /**
     * Hides a visible note; deletes a hidden one.
     */
    void removeNote(final Note note, DatabaseManager.DaoAction<Object> onDone) {
        DatabaseManager.queryForFragment(fragment, Note.class, new DatabaseManager.DaoFunction<NoteDao, Object>() {
            @Override
            public Object call(NoteDao dao) {
                if (note.isVisible()) {
                    note.setVisible(false);
                    dao.update(note);
                } else {
                    dao.delete(note);
                }
                return note;
            }
        }, onDone);
    }
}
