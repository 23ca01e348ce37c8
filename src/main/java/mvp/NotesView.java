/*
 * Contract for a page of notes. Callers can fill, clear or refresh its list, switch it between the
 * visible and hidden note sets, update the two tab counters, and show or hide the bottom
 * navigation and add button. Swiping can be turned on or off, and a search field can be bound to
 * it.
 */
package mvp;

import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * A page of notes: view type 0 shows the visible notes, 1 the hidden ones.
 */
public interface NotesView {

    void showNotes(List notes);

    void clearNotes();

    void notifyNotesChanged();

    boolean hasNotes();

    void showList();

    void showMessage(int msgRes);

    int getViewType();

    void reloadViewType(int viewType);

    void updateFirstTabCount(int newCount);

    void updateSecondTabCount(int newCount);

    void setBottomNavigationVisible(boolean visible);

    void setFabVisible(boolean show);

    void setSwipeEnabled(boolean swipeEnabled);

    View getCurrentFocusView();

    void bindSearchView(TextView view);
}
