/*
 * Shows one list of notes, chosen by the VIEW-TYPE argument, and hands menu preparation, swipes
 * and data changes to a NotesPresenterImpl built with a NotesModel. onCreate builds the
 * NotesAdapter and presenter, onViewReady wires the RecyclerView and swipes and then calls
 * presenter.start, and onDestroy unhooks both. The NotesView methods here fill or clear the list,
 * show a message in its place, toggle the add button and bottom bar, and push counts into
 * MainActivity's title. Whole data-set changes in the adapter are fed back to the presenter
 * through an observer.
 */
package me.lam.securenotes.Main.notes;

import rx.functions.Action1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.List;

import me.lam.base.BaseFragment;
import me.lam.securenotes.Main.MainActivity;
import me.lam.securenotes.R;

import mvp.NotesModel;
import mvp.NotesPresenter;
import mvp.NotesPresenterImpl;
import mvp.NotesView;

public final class NotesFragment extends BaseFragment implements NotesView {

	@BindView(R.id.message)
	TextView mMessageView;
	@BindView(R.id.recycler_view)
	RecyclerView mRecyclerView;

	private int viewType;
	private NotesAdapter adapter;
	private NotesPresenter presenter;
	private boolean swipeEnabled = true;

	/**
	 * Only onChanged is overridden, so only whole-set notifications, such as the
	 * notifyDataSetChanged in notifyNotesChanged, reach the presenter.
	 */
	private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			NotesFragment.this.presenter.onDataChanged();
		}
	};

	@Override
	public void reload() {
		this.presenter.reload();
	}

	@Override
	protected void onViewReady(View view, Bundle savedInstanceState) {
		//Initialize RecyclerView
		this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
		this.mRecyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity(), DividerItemDecoration.VERTICAL));
		this.mRecyclerView.setHasFixedSize(true);
		this.mRecyclerView.setAdapter(this.adapter);
		OverScrollDecoratorHelper.setUpOverScroll(this.mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

		// Drag flags of 0 and a false onMove allow no reordering; rows swipe left or right.
		new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
				@Override
				public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
					return false;
				}

				@Override
				public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
					NotesFragment.this.presenter.onItemSwiped(NotesFragment.this, NotesFragment.this.adapter, holder);
				}

				@Override
				public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
					// Returning 0 disables swiping while it is turned off through setSwipeEnabled.
					return NotesFragment.this.swipeEnabled ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
				}
			}).attachToRecyclerView(this.mRecyclerView);

		// Starts the presenter only after the adapter and swipe handling are attached.
		this.presenter.start();
	}

	@Override
	public void showNotes(List items) {
		this.adapter.replaceItems(items);
		// Invalidating the menu makes onPrepareOptionsMenu run again with the new contents.
		this.getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void setBottomNavigationVisible(boolean visible) {
		// Looks the bar up in the host activity's layout, so the host must contain
		// bottom_navigation.
		this.getActivity().findViewById(R.id.bottom_navigation).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public View getCurrentFocusView() {
		return getActivity().getWindow().getCurrentFocus();
	}

	@Override
	public void notifyNotesChanged() {
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void setFabVisible(boolean show) {
		FloatingActionButton fab = this.getActivity().findViewById(R.id.fab);

		if (show) {
			fab.show();
		}
		else {
			fab.hide();
		}
	}

	@Override
	public void showList() {
		this.mRecyclerView.setVisibility(View.VISIBLE);
		this.mMessageView.setVisibility(View.GONE);
		this.mMessageView.setText(null);
	}

	@Override
	public void updateFirstTabCount(int newCount) {
		if (this.getActivity() instanceof MainActivity) {
			((MainActivity)this.getActivity()).setFirstTabCount(newCount);
		}
	}

	@Override
	public void reloadViewType(int viewType) {
		// Finds the first NotesFragment in the same FragmentManager whose view type matches,
		// possibly this one, and reloads only that one.
		List<Fragment> fragments = this.getFragmentManager().getFragments();

		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof NotesFragment) {
					if (((NotesFragment)fragment).getViewType() == viewType) {
						((NotesFragment)fragment).reload();
						break;
					}
				}
			}
		}
	}

	@Override
	public int getViewType() {
		return this.viewType;
	}

	@Override
	public void showMessage(int msgRes) {
		this.mRecyclerView.setVisibility(View.GONE);
		this.mMessageView.setVisibility(View.VISIBLE);
		this.mMessageView.setText(msgRes);
	}

	@Override
	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// The arguments bundle must be present; a missing VIEW-TYPE key gives 0.
		this.viewType = this.getArguments().getInt("VIEW-TYPE", 0);

		this.adapter = new NotesAdapter(this.getActivity());
		this.adapter.registerAdapterDataObserver(this.adapterObserver);

		// The presenter gets this fragment as its view and a NotesModel built on it.
		this.presenter = new NotesPresenterImpl(this, new NotesModel(this));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_notes, menu);
		this.presenter.onCreateOptionsMenu(menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notes, container, false);
	}

	@Override
	public void onDestroy() {
		// The observer is removed before the presenter is destroyed, so no later change reaches
		// it.
		this.adapter.unregisterAdapterDataObserver(this.adapterObserver);
		this.presenter.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		this.presenter.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean hasNotes() {
		return this.adapter.getItemCount() > 0;
	}

	@Override
	public void bindSearchView(TextView view) {
		this.bindTextChanges(view, new Action1() {
			@Override
			public void call(Object v) {
				// Each text change filters the adapter with the full current text.
				NotesFragment.this.adapter.filter(((TextViewTextChangeEvent)v).text().toString());
			}
		});
	}

	@Override
	public void updateSecondTabCount(int newCount) {
		if (this.getActivity() instanceof MainActivity) {
			((MainActivity)this.getActivity()).setSecondTabCount(newCount);
		}
	}

	@Override
	public void clearNotes() {
		this.adapter.clearItems();
		this.getActivity().supportInvalidateOptionsMenu();
	}
}
