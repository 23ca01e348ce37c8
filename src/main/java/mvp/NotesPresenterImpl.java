/*
 * Connects a notes page's NotesView to NotesModel. reload asks the model for the page's notes by
 * view type and pushes the result and the tab count to the view. A swipe removes a note and
 * reloads both pages. Search mode, entered and left through the SearchView, hides bottom
 * navigation, the add button and swiping. searchField is kept so onPrepareOptionsMenu can tell
 * whether it has focus.
 */
package mvp;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.storage.DatabaseManager;
import app.storage.Note;
import me.lam.securenotes.Main.notes.NotesAdapter;
import me.lam.securenotes.Main.notes.NotesFragment;
import me.lam.securenotes.R;

public final class NotesPresenterImpl implements NotesPresenter {

    private final NotesView view;
    private final NotesModel model;
    private TextView searchField;

    public NotesPresenterImpl(NotesView view, NotesModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void start() {
        reload();
    }

    @Override
    public void reload() {
        model.loadNotes(view.getViewType(), new DatabaseManager.DaoAction<List<Note>>() {
            @Override
            public void call(List<Note> notes) {
                // A null result counts as empty. The count goes to the tab of this page's view
                // type: 0 is the first tab, and any other value is the second.
                int count = notes == null ? 0 : notes.size();
                if (count > 0) {
                    view.showNotes(notes);
                } else {
                    view.clearNotes();
                }
                if (view.getViewType() == 0) {
                    view.updateFirstTabCount(count);
                } else {
                    view.updateSecondTabCount(count);
                }
            }
        });
    }

    @Override
    public void onDataChanged() {
        if (view.hasNotes()) {
            view.showList();
        } else {
            // Each page shows its own empty message: visible notes for type 0, hidden notes
            // otherwise.
            view.showMessage(view.getViewType() == 0 ? R.string.notes_empty_message : R.string.hidden_notes_empty_message);
        }
    }

    /**
     * A swipe on the first page hides the note; on the second it deletes it. Both pages then reload.
     */
    @Override
    public void onItemSwiped(NotesFragment fragment, NotesAdapter adapter, RecyclerView.ViewHolder holder) {
        model.removeNote((Note) adapter.getItem(holder.getAdapterPosition()), new DatabaseManager.DaoAction<Object>() {
            @Override
            public void call(Object note) {
                reload();
                // The other page is reloaded too, because hiding moves a note from page 0 to page
                // 1.
                view.reloadViewType(view.getViewType() == 0 ? 1 : 0);
            }
        });
    }

    private void setSearching(boolean searching) {
        view.setBottomNavigationVisible(!searching);
        // The add button belongs only to the first page, and only outside search.
        view.setFabVisible(!searching && view.getViewType() == 0);
        view.setSwipeEnabled(!searching);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchField = searchView.findViewById(R.id.search_src_text);
        view.bindSearchView(searchField);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearching(true);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setSearching(false);
                // Returning false lets SearchView go on with its own close handling.
                return false;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_search);
        // The item stays while the search field has focus, even if no note matches, so a query
        // that empties the list can still be edited.
        item.setVisible(view.hasNotes() || (searchField != null && view.getCurrentFocusView() == searchField));
    }

    /**
     * The presenter's queries are bound to the fragment's view by DatabaseManager; here the search
     * field is let go.
     */
    @Override
    public void onDestroy() {
        searchField = null;
    }
}
