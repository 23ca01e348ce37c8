/*
 * Shows a single note for reading and editing. It loads the note by the row id in the intent extra
 * and saves later text changes through this package's action and callback classes. Edit mode is
 * marked by a non-null tag on the EditText: a single tap, or for a new note a runnable posted
 * after layout, enters it, and finish, send and delete leave it. A stored, hidden note can't be
 * edited; tapping it offers a recovery dialog whose confirmation makes it visible again. After
 * each database change the note id extra and RESULT_OK are kept up to date.
 */
package me.lam.securenotes.Detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.werdpressed.partisan.rundo.FixedSizeArrayDeque;
import com.werdpressed.partisan.rundo.RunDo;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Date;

import me.lam.base.AdSupportedActivity;
import me.lam.base.BaseActivity;
import me.lam.base.MarkerInterface;
import me.lam.securenotes.Detail.ActionDialogFragment.ActionListener;
import me.lam.securenotes.NoteDao;
import me.lam.securenotes.R;

import app.storage.DatabaseManager;
import app.storage.Note;

/**
 * The activity is its own recovery-dialog listener, which is why it implements the Serializable
 * ActionListener and can be put into the dialog's argument Bundle.
 */
public final class EditActivity extends BaseActivity
        implements RunDo.TextLink, RunDo.Callbacks, View.OnTouchListener,
                ActionDialogFragment.ActionListener, MarkerInterface, AdSupportedActivity {

    /**
     * Null until a note is loaded or the first saved edit creates one, and set back to null once
     * the note is hidden or deleted; its id stays null until the first insert.
     */
    private Note note;
    private EditText editText;
    private RunDo runDo;
    /**
     * Only incremented, by TextChangeListener, which uses it to skip the first change event.
     */
    private int editCount;
    /**
     * Created in bindViews; onTouch feeds it touches only while the note is editable, so a single
     * tap then enters edit mode.
     */
    private GestureDetector gestureDetector;

    // Accessors for the helper classes of this package.
    static EditText getEditText(EditActivity activity) {
        return activity.editText;
    }

    static Note getNote(EditActivity activity) {
        return activity.note;
    }

    static int getEditCount(EditActivity activity) {
        return activity.editCount;
    }

    static void setNote(EditActivity activity, Note note) {
        activity.note = note;
    }

    static void setEditCount(EditActivity activity, int editCount) {
        activity.editCount = editCount;
    }

    static boolean isBlankText(EditActivity activity, String text) {
        return activity.isBlank(text);
    }

    static void enterEditMode(EditActivity activity) {
        activity.startEditing();
    }

    @Override
    public void undoCalled() {}

    @Override
    public EditText getEditTextForRunDo() {
        return editText;
    }

    @Override
    public void finish() {
        // Editing is stopped first so the soft keyboard is hidden and the edit tag cleared before
        // the activity goes away.
        stopEditing();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the note's window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.edit_activity);
        setupToolbar(R.id.toolbar, true);
        // bindViews starts the note load, so runDo and the text subscription exist only after that
        // load completes.
        bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_option, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // runDo is still null if the activity is destroyed before the note load finishes.
        if (runDo != null) {
            try {
                runDo.clearAllQueues();

            } catch (Exception ignored) {}
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Undo and redo do nothing until runDo exists, and any exception from RunDo is
            // swallowed.
            case R.id.menu_undo:
                if (runDo != null) {
                    try {
                        runDo.undo();
                    }
                    catch (Exception ignored) {}
                }
                break;

            case R.id.menu_redo:
                if (runDo != null) {
                    try {
                        runDo.redo();
                    }
                    catch (Exception ignored) {}
                }
                break;

            // note is non-null here because onPrepareOptionsMenu shows this item only for a stored
            // note with non-blank content.
            case R.id.menu_send:
                if (isEditing()) {
                    stopEditing();
                }
                Intent sharedIntent = new Intent(Intent.ACTION_SEND);
                sharedIntent.setType("text/plain");
                // The subject is the app's label string.
                sharedIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getApplicationInfo().labelRes));
                sharedIntent.putExtra(Intent.EXTRA_TEXT, note.getContent());
                startActivity(Intent.createChooser(sharedIntent, getString(R.string.send_via)));
                break;

            case R.id.menu_delete:
                if (isEditing()) {
                    stopEditing();
                }
                Bundle deletionCustomizationParams = new Bundle();
                // The title slot is null, so the deletion dialog has no title, only the message
                // and two buttons; ActionDialogFragment requires exactly four entries.
                String[] deletionChoices = new String[] {
                        null,
                        getString(R.string.deletion_dialog_message),
                        getString(R.string.cancel),
                        getString(R.string.deletion_dialog_positive_btn)
                };
                deletionCustomizationParams.putStringArray(String[].class.getName(), deletionChoices);
                // This listener travels in the arguments and ActionDialogFragment takes it out in
                // onCreate, so a dialog recreated from saved state has none and closes itself.
                deletionCustomizationParams.putSerializable(ActionListener.class.getName(), new ActionListener() {
                    @Override
                    public void onConfirm() {
                        DatabaseManager.queryForActivity(
                                EditActivity.this, Note.class,
                                new DatabaseManager.DaoFunction<NoteDao, Void>() {
                                    @Override
                                    public Void call(NoteDao dao) {
                                        Note note = getNote(EditActivity.this);
                                        // A visible note is only hidden; a hidden one is removed.
                                        if (note.isVisible()) {
                                            note.setVisible(false);
                                            dao.update(note);
                                        }
                                        else {
                                            dao.delete(note);
                                        }
                                        return null;
                                    }
                                },
                                new DatabaseManager.DaoAction<Void>() {
                                    @Override
                                    public void call(Void records) {
                                        // With the note hidden or deleted, the screen drops its
                                        // note and id extra, reports RESULT_OK and closes.
                                        setNote(EditActivity.this, null);
                                        supportInvalidateOptionsMenu();
                                        getIntent().removeExtra(Note.class.getName());
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                });
                    }
                });
                ActionDialogFragment deletionDialog = new ActionDialogFragment();
                deletionDialog.setArguments(deletionCustomizationParams);
                deletionDialog.show(getSupportFragmentManager(), ActionDialogFragment.class.getName());
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before the note load finishes there is no RunDo, so undo and redo stay hidden.
        if (runDo == null){
            menu.findItem(R.id.menu_undo).setVisible(false);
            menu.findItem(R.id.menu_redo).setVisible(false);
        }
        else  {
            // RunDo keeps its queues private, so they are read by reflection.
            FixedSizeArrayDeque undoDeque = null, redoDeque = null;
            try {
                Field undoDequeField = runDo.getClass().getDeclaredField("mUndoQueue");
                undoDequeField.setAccessible(true);
                undoDeque = (FixedSizeArrayDeque) undoDequeField.get(runDo);
                Field redoDequeField = runDo.getClass().getDeclaredField("mRedoQueue");
                redoDequeField.setAccessible(true);
                redoDeque = (FixedSizeArrayDeque) redoDequeField.get(runDo);
            } catch (Exception ignored) {}
            // If reflection fails, the deques stay null and both items are hidden; otherwise each
            // item shows only while its queue has entries.
            menu.findItem(R.id.menu_undo).setVisible(undoDeque != null && !undoDeque.isEmpty());
            menu.findItem(R.id.menu_redo).setVisible(redoDeque != null && !redoDeque.isEmpty());
        }
        // Send and delete need a stored note (non-null id) with non-blank text, so a new or empty
        // note shows neither.
        boolean canEnableSendOrDelete = note != null && !isBlank(note.getContent()) && note.getId() != null;
        menu.findItem(R.id.menu_send).setVisible(canEnableSendOrDelete);
        menu.findItem(R.id.menu_delete).setVisible(canEnableSendOrDelete);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        // A note blocks editing only when it is stored, non-blank and hidden; every other case
        // goes to the gesture detector.
        if (note == null || isBlank(note.getContent()) || note.getId() == null || note.isVisible()) {
            // By this code path, either editing/inserting or enable editing
            return gestureDetector.onTouchEvent(e);
        } else {
            // Reacting only to ACTION_UP opens one dialog per touch rather than one for each down,
            // move and up event; returning false leaves the event unconsumed.
            if (e.getAction() == MotionEvent.ACTION_UP) {
                Bundle recoveryCustomizationParams = new Bundle();
                String[] recoveryChoices = new String[] {
                    getString(R.string.recovery_title),
                    getString(R.string.recovery_dialog_message),
                    getString(R.string.cancel),
                    getString(R.string.recovery_dialog_positive_btn)
                };
                recoveryCustomizationParams.putStringArray(String[].class.getName(), recoveryChoices);
                // The activity itself is the listener, so confirming calls onConfirm below.
                recoveryCustomizationParams.putSerializable(ActionListener.class.getName(), EditActivity.this);
                ActionDialogFragment recoveryDialog = new ActionDialogFragment();
                recoveryDialog.setArguments(recoveryCustomizationParams);
                recoveryDialog.show(getSupportFragmentManager(), ActionDialogFragment.class.getName());
            }
            return false;
        }
    }

    @Override
    public void redoCalled() {}

    @Override
    public void onConfirm() {
        // Recovers the hidden note: the database step marks it visible and updates it, then the
        // callback makes the EditText focusable again, enters edit mode, and refreshes the menu,
        // id extra, title and result.
        DatabaseManager.queryForActivity(
                EditActivity.this, Note.class,
                new DatabaseManager.DaoFunction<NoteDao, Note>() {
                    @Override
                    public Note call(NoteDao dao) {
                        Note note = getNote(EditActivity.this);
                        note.setVisible(true);
                        dao.update(note);
                        return note;
                    }
                },
                new DatabaseManager.DaoAction<Note>() {
                    @Override
                    public void call(Note note) {
                        if (note != null) {
                            getEditText(EditActivity.this).setFocusableInTouchMode(
                                    !isBlankText(EditActivity.this, note.getContent()) &&
                                            note.getId() != null && note.isVisible());
                            enterEditMode(EditActivity.this);
                            supportInvalidateOptionsMenu();
                            getIntent().putExtra(Note.class.getName(), note.getId());
                            DateFormat dateFormatter = DateFormat.getDateTimeInstance(
                                    DateFormat.MEDIUM, DateFormat.SHORT);
                            EditActivity.this.setTitle(dateFormatter.format(new Date(note.getDatetime())));
                            setResult(Activity.RESULT_OK);
                        }
                    }
                });
    }

    /**
     * Touch handling is wired first, then the note whose row id is in the intent extra is loaded;
     * -1, the default when the extra is absent, means a new note.
     */
    private void bindViews() {
        editText = findViewById(R.id.text_editor);
        editText.setOnTouchListener(this);
        gestureDetector = new GestureDetector(this, new GestureListener());
        final long noteId = getIntent().getLongExtra(Note.class.getName(), -1L);
        DatabaseManager.queryForActivity(EditActivity.this, Note.class,
            new DatabaseManager.DaoFunction<NoteDao, Object>() {

                @Override
                public Object call(NoteDao dao) {
                    if (noteId != -1L) {
                        try {
                            // On an InterruptedException the note stays null and the screen
                            // behaves as for a new note.
                            note = (Note) DatabaseManager.getInstance().getSession().getNoteDao().loadByRowId(noteId);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The returned object carries nothing; the callback reads the note field set
                    // above.
                    return new Object();
                }
            },
            new DatabaseManager.DaoAction<Object>() {
                @Override
                public void call(Object record) {
                    if (note != null) {
                        DateFormat dateFormatter = DateFormat.getDateTimeInstance(
                                DateFormat.MEDIUM, DateFormat.SHORT);
                        EditActivity.this.setTitle(dateFormatter.format(new Date(note.getDatetime())));
                        editText.setText(note.getContent());
                        // Only an editable note (stored, non-blank, visible) can take focus by
                        // touch; a hidden note stays unfocusable and its taps lead to the recovery
                        // dialog.
                        editText.setFocusableInTouchMode(!isBlank(note.getContent()) &&
                                note.getId() != null && note.isVisible());

                    } else {
                        DateFormat dateFormatter = DateFormat.getDateTimeInstance(
                                DateFormat.MEDIUM,
                                DateFormat.SHORT);
                        EditActivity.this.setTitle(dateFormatter.format(new Date()));
                        // For a new note, editing starts after layout instead of right away.
                        runAfterLayout(new StartEditingRunnable(EditActivity.this));
                    }
                    // RunDo and the text subscription are set up after setText, so the loaded
                    // content is already in place when change tracking starts.
                    runDo = RunDo.Factory.getInstance(getSupportFragmentManager());
                    runDo.setQueueSize(100);
                    runDo.setTimerLength(1000);
                    subscribeTextChanges(editText, new TextChangeListener(EditActivity.this));
                }
            });
    }

    /**
     * Null, empty and whitespace-only text all count as blank; for example "  \n" is blank and "
     * a" is not.
     */
    private boolean isBlank(String text) {
        if (text != null) {
            final int len = text.length();
            if (len != 0) {
                for (int i = 0; i < len; i++) {
                    if (!Character.isWhitespace(text.charAt(i))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Edit mode is tracked through the EditText's tag: startEditing sets it and stopEditing clears
     * it.
     */
    private boolean isEditing() {
        return editText.getTag() != null;
    }

    private void startEditing() {
        editText.requestFocus();
        editText.setCursorVisible(true);
        editText.setTag(new Object());
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even without an explicit request from the view, and a
        // keyboard already shown stays.
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        // Refreshing the menu lets onPrepareOptionsMenu re-check undo, redo, send and delete.
        invalidateOptionsMenu();
    }

    private void stopEditing() {
        editText.clearFocus();
        editText.setCursorVisible(false);
        editText.setTag(null);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        invalidateOptionsMenu();
    }

    /**
     * A single tap enters edit mode; it fires only for touches that onTouch passes on, that is
     * while the note is editable.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            enterEditMode(EditActivity.this);
            return super.onSingleTapUp(e);
        }
    }

}
