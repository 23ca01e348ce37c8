/*
 * Deletes the note held by the listener's activity; this is the database step run when the text of
 * a stored note becomes blank.
 */
package me.lam.securenotes.Detail;

import me.lam.securenotes.NoteDao;

import app.storage.DatabaseManager;

class DeleteNoteAction implements DatabaseManager.DaoFunction<NoteDao, Void> {

    final TextChangeListener listener;

    DeleteNoteAction(TextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public Void call(NoteDao dao) {
        dao.delete(EditActivity.getNote(listener.activity));
        return null;
    }
}
