/*
 * Robolectric tests of the main notes screen. Rows are listed newest first with a time,
 * "Yesterday" or a short date, and page titles carry counts; search filters as text is typed and
 * hides the bottom bar. Swiping hides a visible note and deletes a hidden one, and taps open the
 * editor. Notes are inserted straight into the database, and the screen is refreshed through an
 * editor result or refreshAfterEdit().
 */
package me.lam.securenotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.storage.Note;
import me.lam.securenotes.Detail.EditActivity;
import me.lam.securenotes.Main.MainActivity;
import me.lam.securenotes.Main.notes.NotesFragment;

@RunWith(RobolectricTestRunner.class)
public class NotesScreenTest extends AppTestSupport {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Returns the list of the attached NotesFragment with the given view type, 0 for the visible
     * notes and 1 for the hidden ones in these tests; fails if none is attached.
     */
    private static RecyclerView list(MainActivity main, int viewType) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotesFragment && ((NotesFragment) fragment).getViewType() == viewType) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError();
    }

    private static String row(RecyclerView list, int position, int textId) {
        // The position must already be laid out, or findViewHolderForAdapterPosition returns null.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    /**
     * Calls the swipe callback directly instead of dragging: the ItemTouchHelper is expected at
     * decoration index 1 and its private mCallback is read by reflection.
     */
    private static void swipe(RecyclerView list, int position) throws Exception {
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(1);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field(helper, ItemTouchHelper.class, "mCallback");
        callback.onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
    }

    private static void showPage(MainActivity main, int tabId) throws Exception {
        main.findViewById(tabId).performClick();
        settle(100);
    }

    @Test
    public void notesShowNewestFirstWithTheirDates() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        assertEquals("Notes", main.getTitle().toString());
        TextView message = main.findViewById(R.id.message);
        // With no notes the page shows the empty message and the title has no count.
        assertEquals(app.getString(R.string.notes_empty_message), message.getText().toString());

        long now = System.currentTimeMillis();
        // Three visible notes of different ages and one hidden note, so the titles should count 3
        // and 1.
        note("old", 1577880000000L, true);
        note("from yesterday", now - DAY, true);
        note("from today", now, true);
        note("hidden", now - 2 * DAY, false);
        // Coming back from the editor with a change refreshes the pages
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.fab).performClick();
        settle(100);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        settle(300);

        assertEquals("Notes (3)", main.getTitle().toString());
        RecyclerView list = list(main, 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("from today", row(list, 0, android.R.id.text1));
        // Today's note shows only its time, in the 24-hour or AM/PM form the device is set to.
        assertEquals(new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(main) ? "H:mm" : "ah:mm", Locale.getDefault()).format(now), row(list, 0, android.R.id.text2));
        assertEquals("Yesterday", row(list, 1, android.R.id.text2));
        // An older note shows a short numeric date, not a time or "Yesterday".
        assertEquals("20/1/1", row(list, 2, android.R.id.text2));

        showPage(main, R.id.bottom_navigation_tab_3);
        assertEquals("Hidden (1)", main.getTitle().toString());
        showPage(main, R.id.bottom_navigation_tab_2);
        assertEquals("Settings", main.getTitle().toString());
        // Back from the settings page returns to the notes page instead of leaving.
        main.onBackPressed();
        settle(100);
        assertEquals("Notes (3)", main.getTitle().toString());
    }

    @Test
    public void searchFiltersAsOneTypes() throws Exception {
        MainActivity main = launch().get();
        note("shopping list", 1000L, true);
        note("meeting notes", 2000L, true);
        // Rows inserted straight into the database appear only after refreshAfterEdit().
        main.refreshAfterEdit();
        settle(300);

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        search.findViewById(R.id.search_button).performClick();
        settle(100);
        assertEquals(View.GONE, main.findViewById(R.id.bottom_navigation).getVisibility());
        ((TextView) search.findViewById(R.id.search_src_text)).setText("SHOP");
        // "SHOP" in upper case must still match "shopping list" once the filter has run.
        settle(500);
        RecyclerView list = list(main, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("shopping list", row(list, 0, android.R.id.text1));

        // The first close tap clears the query and the second collapses the search field, bringing
        // back every row and the bottom navigation.
        search.findViewById(R.id.search_close_btn).performClick();
        search.findViewById(R.id.search_close_btn).performClick();
        settle(500);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_navigation).getVisibility());
    }

    @Test
    public void swipingHidesANoteAndSwipingItAgainDeletesIt() throws Exception {
        MainActivity main = launch().get();
        note("to hide", 1000L, true);
        main.refreshAfterEdit();
        settle(300);

        // Swiping on the notes page hides the note: it moves to the hidden list and its row stays,
        // with visible false.
        swipe(list(main, 0), 0);
        settle(300);
        assertEquals(0, list(main, 0).getAdapter().getItemCount());
        assertEquals(1, list(main, 1).getAdapter().getItemCount());
        assertFalse(db(dao -> (Note) dao.loadAll().get(0)).isVisible());

        showPage(main, R.id.bottom_navigation_tab_3);
        // Swiping on the hidden page deletes the row, and the title loses its count once that list
        // is empty.
        swipe(list(main, 1), 0);
        settle(300);
        assertEquals(0, list(main, 1).getAdapter().getItemCount());
        assertEquals(0L, (long) db(dao -> dao.count()));
        assertEquals("Hidden", main.getTitle().toString());
    }

    @Test
    public void tappingANoteOrTheAddButtonOpensTheEditor() throws Exception {
        MainActivity main = launch().get();
        // Drops the activity started at launch so the reads below see only editor requests.
        shadowOf(main).getNextStartedActivity();
        Note note = note("open me", 1000L, true);
        main.refreshAfterEdit();
        settle(300);

        View row = list(main, 0).findViewHolderForAdapterPosition(0).itemView;
        // Each of six taps in a row must start the editor with request code 10 and the note's id.
        for (int tap = 0; tap < 6; tap++) {
            row.performClick();
            ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(10, opened.requestCode);
            assertEquals(EditActivity.class.getName(), opened.intent.getComponent().getClassName());
            assertEquals(note.getId().longValue(), opened.intent.getLongExtra(Note.class.getName(), -1));
        }

        main.findViewById(R.id.fab).performClick();
        settle(100);
        ShadowActivity.IntentForResult added = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10, added.requestCode);
        // The add button starts the editor with the same request code but no id, for a new note.
        assertFalse(added.intent.hasExtra(Note.class.getName()));
    }
}
