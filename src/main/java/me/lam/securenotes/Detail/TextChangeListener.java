/*
 * Saves the note on each text change after the first. A change creates a note if none exists and
 * copies the text and current time into it. It then deletes a stored note whose text is now blank,
 * or inserts or updates a non-blank one; blank text on an unsaved note writes nothing.
 */
package me.lam.securenotes.Detail;

import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import app.storage.DatabaseManager;
import app.storage.Note;

/**
 * call casts its argument, so the subscribed stream must emit TextViewTextChangeEvent objects.
 */
class TextChangeListener implements rx.functions.Action1 {

    final EditActivity activity;

    TextChangeListener(EditActivity activity) {
        this.activity = activity;
    }

    public void onTextChanged(TextViewTextChangeEvent e) {
        EditActivity.setEditCount(activity, EditActivity.getEditCount(activity) + 1);
        // The first change event is not saved.
        if (EditActivity.getEditCount(activity) > 1) {
            if (EditActivity.getNote(activity) == null) {
                EditActivity.setNote(activity, new Note());
                EditActivity.getNote(activity).setVisible(true);
            }
            EditActivity.getNote(activity).setContent(e.text().toString());
            EditActivity.getNote(activity).setDatetime(System.currentTimeMillis());
            // For example, clearing all text of note 5 deletes row 5 and SavedCallback drops the
            // note, so typing again creates a new note with a new id.
            if (EditActivity.isBlankText(activity, EditActivity.getNote(activity).getContent())
                    && EditActivity.getNote(activity).getId() != null) {
                DatabaseManager.queryForActivity(
                        activity, Note.class,
                        new DeleteNoteAction(this),
                        new SavedCallback(this));
            } else if (!EditActivity.isBlankText(activity, EditActivity.getNote(activity).getContent())) {
                DatabaseManager.queryForActivity(activity, Note.class,
                        new InsertOrUpdateNoteAction(this),
                        new NoteSavedCallback(this));
            }
        }
    }

    @Override
    public void call(Object o) {
        onTextChanged((TextViewTextChangeEvent) o);
    }
}
