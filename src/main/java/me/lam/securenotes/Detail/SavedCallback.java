/*
 * Runs after a stored note is deleted because its text became blank. It drops the note so the next
 * change creates a new one, removes the id extra, refreshes the menu and sets RESULT_OK.
 */
package me.lam.securenotes.Detail;

import android.app.Activity;

import app.storage.DatabaseManager;
import app.storage.Note;

class SavedCallback implements DatabaseManager.DaoAction<Void> {

    final TextChangeListener listener;

    SavedCallback(TextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void call(Void empty) {
        EditActivity.setNote(listener.activity, null);
        listener.activity.supportInvalidateOptionsMenu();
        listener.activity.getIntent().removeExtra(Note.class.getName());
        listener.activity.setResult(Activity.RESULT_OK);
    }
}
