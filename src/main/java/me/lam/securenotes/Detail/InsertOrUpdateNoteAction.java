/*
 * Saves the activity's current note and returns that same note for the callback. A note without an
 * id is inserted, which writes the new row id into it; a note with an id is updated.
 */
package me.lam.securenotes.Detail;

import me.lam.securenotes.NoteDao;

import app.storage.DatabaseManager;
import app.storage.Note;

class InsertOrUpdateNoteAction implements DatabaseManager.DaoFunction<NoteDao, Note> {

    final TextChangeListener listener;

    InsertOrUpdateNoteAction(TextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public Note call(NoteDao dao) {
        if (EditActivity.getNote(listener.activity).getId() == null) {
            dao.insert(EditActivity.getNote(listener.activity));
        } else {
            dao.update(EditActivity.getNote(listener.activity));
        }
        return EditActivity.getNote(listener.activity);
    }
}
