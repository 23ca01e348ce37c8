/*
 * The calls a notes page makes on its presenter: loading and reloading the list, reacting to data
 * changes and swipes, building and updating the search menu, and teardown.
 */
package mvp;

import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;

import me.lam.securenotes.Main.notes.NotesAdapter;
import me.lam.securenotes.Main.notes.NotesFragment;

public interface NotesPresenter {

    void start();

    void reload();

    void onDataChanged();

    void onItemSwiped(NotesFragment fragment, NotesAdapter adapter, RecyclerView.ViewHolder holder);

    void onCreateOptionsMenu(Menu menu);

    void onPrepareOptionsMenu(Menu menu);

    void onDestroy();
}
