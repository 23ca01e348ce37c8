/*
 * Runs after a note is inserted or updated. It refreshes the menu and stores the note id as the
 * intent extra, so a recreated activity reloads that note. It also shows the save time as title
 * and sets RESULT_OK; a null note is ignored.
 */
package me.lam.securenotes.Detail;

import android.app.Activity;

import java.text.DateFormat;
import java.util.Date;

import app.storage.DatabaseManager;
import app.storage.Note;

class NoteSavedCallback implements DatabaseManager.DaoAction<Note> {

    final TextChangeListener listener;

    NoteSavedCallback(TextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void call(Note note) {
        if (note != null) {
            listener.activity.supportInvalidateOptionsMenu();
            listener.activity.getIntent().putExtra(Note.class.getName(), note.getId());
            DateFormat dateFormatter = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.SHORT);
            listener.activity.setTitle(dateFormatter.format(new Date(note.getDatetime())));
            listener.activity.setResult(Activity.RESULT_OK);
        }
    }
}
