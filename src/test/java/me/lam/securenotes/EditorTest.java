/*
 * Robolectric tests of the note editor. Typing saves a new note and clearing it deletes the note;
 * a saved note opens with undo and redo; sharing goes through a chooser. Delete first hides a note
 * and then removes it, and a hidden note is recovered by tapping, and an open confirm dialog must
 * survive saved state and recreation. The helpers open the editor after launch(), type with a
 * pause the tests rely on for saving, and confirm the ActionDialogFragment found by its class-name
 * tag.
 */
package me.lam.securenotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.util.Date;

import app.storage.Note;
import me.lam.securenotes.Detail.ActionDialogFragment;
import me.lam.securenotes.Detail.EditActivity;

@RunWith(RobolectricTestRunner.class)
public class EditorTest extends AppTestSupport {

    /**
     * Launches the main screen first so the database is open, then passes the note id as a long
     * extra keyed by Note's class name; a null id opens an empty editor.
     */
    private EditActivity open(Long noteId) throws Exception {
        launch();
        Intent intent = new Intent(app, EditActivity.class);
        if (noteId != null) {
            intent.putExtra(Note.class.getName(), noteId);
        }
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        settle(500);
        return editor;
    }

    private static EditText text(EditActivity editor) {
        return editor.findViewById(R.id.text_editor);
    }

    private static void type(EditActivity editor, String text) throws Exception {
        text(editor).setText(text);
        // Every edit is followed by 600 ms of looper and background time; later assertions expect
        // the save to have run by then.
        settle(600);
    }

    private static boolean shown(EditActivity editor, int itemId) {
        return ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().findItem(itemId).isVisible();
    }

    private static void confirm(EditActivity editor) throws Exception {
        // Presses the positive button of the dialog tagged with ActionDialogFragment's class name,
        // running whatever action it asks to confirm.
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.class.getName());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(400);
    }

    /**
     * A down and up at (10, 10) inside the text field, the touch that starts editing a hidden
     * note.
     */
    private static void tap(EditActivity editor) throws Exception {
        long time = SystemClock.uptimeMillis();
        text(editor).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        text(editor).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10, 0));
        settle(400);
    }

    private static String dateOf(Note note) {
        // The editor's title is expected in this medium-date, short-time form of the note's stored
        // datetime.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(note.getDatetime()));
    }

    @Test
    public void typingSavesTheNewNoteAndClearingItDeletesIt() throws Exception {
        EditActivity editor = open(null);
        // A new note opens focused, with a tag already set on its text field.
        assertNotNull(text(editor).getTag());
        assertTrue(text(editor).hasFocus());

        // Two edits must leave one row: the first inserts it and puts its id in the intent, and
        // the second updates that same row.
        type(editor, "Hello");
        type(editor, "Hello world");
        Note saved = db(dao -> (Note) dao.loadAll().get(0));
        assertEquals(1L, (long) db(dao -> dao.count()));
        assertEquals("Hello world", saved.getContent());
        assertTrue(saved.isVisible());
        assertEquals(saved.getId().longValue(), editor.getIntent().getLongExtra(Note.class.getName(), -1));
        assertEquals(dateOf(saved), editor.getTitle().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(shown(editor, R.id.menu_send));

        // Text of only spaces counts as empty: the row is deleted, the id extra is removed and the
        // delete item hides.
        type(editor, "  ");
        assertEquals(0L, (long) db(dao -> dao.count()));
        assertFalse(editor.getIntent().hasExtra(Note.class.getName()));
        assertFalse(shown(editor, R.id.menu_delete));
    }

    @Test
    public void savedNoteOpensAndUndoAndRedoWork() throws Exception {
        // The first editor only serves to open the database for the insert; the second one opens
        // the saved note by its id.
        Note note = new Note(null, "draft", 1000L, true);
        EditActivity editor = open(null);
        db(dao -> dao.insert(note));
        editor.finish();
        editor = open(note.getId());
        assertEquals("draft", text(editor).getText().toString());
        assertEquals(dateOf(note), editor.getTitle().toString());
        assertFalse(shown(editor, R.id.menu_undo));

        type(editor, "draft one");
        // The pause keeps the two edits as separate undo steps, so one undo returns "draft one".
        settle(1200);
        type(editor, "draft one two");
        assertTrue(shown(editor, R.id.menu_undo));
        assertFalse(shown(editor, R.id.menu_redo));

        shadowOf(editor).clickMenuItem(R.id.menu_undo);
        settle(400);
        assertEquals("draft one", text(editor).getText().toString());
        assertTrue(shown(editor, R.id.menu_redo));
        shadowOf(editor).clickMenuItem(R.id.menu_redo);
        settle(400);
        assertEquals("draft one two", text(editor).getText().toString());
        // Redo also saves: the stored content matches the redone text.
        assertEquals("draft one two", db(dao -> (Note) dao.load(note.getId())).getContent());
    }

    @Test
    public void shareSendsTheTextThroughAChooser() throws Exception {
        EditActivity editor = open(null);
        // The first edit creates the note; the shared text is the latest content, "to share".
        type(editor, "Hello");
        type(editor, "to share");
        shadowOf(editor).clickMenuItem(R.id.menu_send);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("to share", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteHidesThenRemovesAndAHiddenNoteIsRecoveredBeforeEditing() throws Exception {
        EditActivity editor = open(null);
        type(editor, "Hello");
        type(editor, "secret");
        long id = editor.getIntent().getLongExtra(Note.class.getName(), -1);
        // Deleting a visible note only hides it and closes the editor; the row stays, with visible
        // false.
        shadowOf(editor).clickMenuItem(R.id.menu_delete);
        settle(100);
        confirm(editor);
        assertTrue(editor.isFinishing());
        assertFalse(db(dao -> (Note) dao.load(id)).isVisible());

        EditActivity hidden = open(id);
        // A hidden note opens read-only: its field is not focusable until a tap is confirmed as
        // recovery.
        assertFalse(text(hidden).isFocusableInTouchMode());
        tap(hidden);
        confirm(hidden);
        assertTrue(db(dao -> (Note) dao.load(id)).isVisible());
        assertTrue(text(hidden).isFocusableInTouchMode());
        assertNotNull(text(hidden).getTag());

        // Deleting the recovered note hides it again, as for any visible note.
        shadowOf(hidden).clickMenuItem(R.id.menu_delete);
        settle(100);
        confirm(hidden);
        assertFalse(db(dao -> (Note) dao.load(id)).isVisible());

        // Deleting a note that is already hidden removes its row, leaving the table empty.
        EditActivity again = open(id);
        shadowOf(again).clickMenuItem(R.id.menu_delete);
        settle(100);
        confirm(again);
        assertEquals(0L, (long) db(dao -> dao.count()));
    }

    @Test
    public void anOpenDialogLetsTheEditorSaveItsStateAndClosesWhenRecreated() throws Exception {
        launch();
        // The note is hidden, so a tap opens the recovery dialog.
        Note note = note("hidden", 1000L, false);
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class,
                new Intent(app, EditActivity.class).putExtra(Note.class.getName(), note.getId())).setup();
        settle(500);
        tap(controller.get());
        // Android writes the saved state into a Parcel when the screen stops
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        // Bundle.writeToParcel throws on values it cannot parcel, so this checks that the open
        // dialog leaves only parcelable state.
        state.writeToParcel(Parcel.obtain(), 0);
        controller.start().resume();
        // The dialog survives stop and start in the same instance and still recovers the note.
        confirm(controller.get());
        assertTrue(db(dao -> (Note) dao.load(note.getId())).isVisible());

        shadowOf(controller.get()).clickMenuItem(R.id.menu_delete);
        settle(100);
        controller.pause().stop().saveInstanceState(state);
        state.writeToParcel(Parcel.obtain(), 0);
        // Restored with the recreated screen, the dialog has no listener and closes
        controller.start().resume().recreate();
        settle(200);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.class.getName()));
    }
}
