/*
 * Runs the main screen: a three-page ViewPager, two NotesFragment lists told apart by a VIEW-TYPE
 * argument plus a SettingsFragment, kept in step with a bottom bar, the title and an add button.
 * onStateRestored builds the pages and then either applies the default lock duration or opens the
 * pattern chooser. Edits started under request code 10, here or in NotesAdapter, come back through
 * onActivityResult and reload the pages when the result is OK. NotesFragment pushes list sizes in
 * through the count setters, which feed the title.
 */
package me.lam.securenotes.Main;

import rx.functions.Action1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.lam.base.BaseActivity;
import me.lam.base.BaseFragment;
import me.lam.base.LockableChooseLockPatternActivity;
import me.lam.base.MarkerInterface;
import me.lam.base.PatternLockStore;
import me.lam.securenotes.Detail.EditActivity;
import me.lam.securenotes.Main.notes.NotesFragment;
import me.lam.securenotes.Main.settings.SettingsFragment;
import me.lam.securenotes.R;

import app.storage.DatabaseManager;

import util.PatternSetup;
import util.PreferenceStore;

public final class MainActivity extends BaseActivity implements MarkerInterface, BottomNavigationView.OnNavigationItemSelectedListener {

	/**
	 * Assigned by MainActivity_ViewBinding and set back to null by its unbind.
	 */
	@BindView(R.id.appbar)
	AppBarLayout mAppBarLayout;
	@BindView(R.id.toolbar)
	Toolbar mToolbar;
	@BindView(R.id.bottom_navigation)
	BottomNavigationView mBottomNavigationView;
	@BindView(R.id.container)
	ViewPager mViewPager;
	@BindView(R.id.fab)
	FloatingActionButton mFloatingActionButton;

	/**
	 * Built in onStateRestored; refreshAfterEdit needs it to exist.
	 */
	private TabsAdapter pagerAdapter;
	/**
	 * Counts pushed from NotesFragment for pages 0 and 1; a count of zero or less shows no suffix
	 * in the title.
	 */
	private int firstTabCount;
	private int secondTabCount;

	@Override
	protected void onStateRestored(Bundle savedInstanceState) {

		//Widget	
		this.setupToolbar(R.id.toolbar, false);

		this.subscribeViewClicks(this.mFloatingActionButton, new Action1() {
			@Override
			public void call(Object object) {
				onAddClicked(MainActivity.this.mFloatingActionButton);
			}
		});

		this.mBottomNavigationView.setOnNavigationItemSelectedListener(this);

		// NotesFragment reads VIEW-TYPE, defaulting to 0, to pick which list it shows.
		Bundle args = new Bundle();
		args.putInt("VIEW-TYPE", 0);
		Bundle args1 = new Bundle();
		args1.putInt("VIEW-TYPE", 1);

		this.pagerAdapter = new TabsAdapter(this.getSupportFragmentManager(), this.mViewPager);
		// The addTab order fixes the page indices: 0 and 1 are the lists, 2 is settings.
		this.pagerAdapter.addTab(Fragment.instantiate(this, NotesFragment.class.getName(), args), this.getString(R.string.main_title_1));
		this.pagerAdapter.addTab(Fragment.instantiate(this, NotesFragment.class.getName(), args1), this.getString(R.string.main_title_3));
		this.pagerAdapter.addTab(Fragment.instantiate(this, SettingsFragment.class.getName(), args1), this.getString(R.string.main_title_2));

		// A limit equal to the page count keeps all three fragments alive while switching pages.
		this.mViewPager.setOffscreenPageLimit(this.pagerAdapter.getCount());
		this.mViewPager.setAdapter(this.pagerAdapter);
		this.mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int pageNum) {
					// Checks the menu item at the page's own position, so swiping updates both the
					// bar and the title.
					MainActivity.this.mBottomNavigationView.getMenu().getItem(pageNum).setChecked(true);
					MainActivity.this.updateTitle();
				}
			});

		selectTab(0);
		
		// Without a stored pattern, the chooser opens under request code 11, which
		// onActivityResult handles.
		PatternLockStore store = new PatternLockStore(this);
		if (store.hasPattern()) {
			new PreferenceStore(this).put(R.string.pref_key_lock_duration, PreferenceStore.defaultValue(this)).apply();
		}
		else {
			Intent patternIntent = new Intent(this, LockableChooseLockPatternActivity.class);
			startActivityForResult(patternIntent, 11);
		}
	}

	private final class TabsAdapter extends FragmentPagerAdapter {
		private final FragmentManager fragmentManager;
		private final ViewPager viewPager;
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		TabsAdapter(FragmentManager fragmentManager, ViewPager viewPager) {
			super(fragmentManager);
			this.fragmentManager = fragmentManager;
			this.viewPager = viewPager;
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return this.titles.get(position);
		}

		@Override
		public Fragment getItem(int pos)
		{
			// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so
			// this returns the instance the FragmentManager already holds, such as one restored
			// after recreation; the list entry is used only when none exists.
			Fragment fragment = fragmentManager.findFragmentByTag(
				"android:switcher:" + viewPager.getId() + ":" + pos);
			if(fragment == null) {
				fragment = fragments.get(pos);
			}
			return fragment;
		}

		void addTab(Fragment fragment, String title) {
			this.fragments.add(fragment);
			this.titles.add(title);
		}
	}

	private void onAddClicked(View view) {
		switch (view.getId()) {
			case R.id.fab:
				startActivityForResult(new Intent(MainActivity.this, EditActivity.class), 10);
				break;
		}
	}

	/**
	 * Tab 1 maps to page 0, tab 2 to page 2 and tab 3 to page 1; returning true marks the tapped
	 * item selected.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.bottom_navigation_tab_1:
				selectTab(0);
				break;
			case R.id.bottom_navigation_tab_2:
				selectTab(2);
				break;
			case R.id.bottom_navigation_tab_3:
				selectTab(1);
				break;
		}
		return true;
	}

	/**
	 * Switches without animation and shows the add button only on page 0; any other index leaves
	 * the page as is but still refreshes the title.
	 */
	private void selectTab(int index) {
		switch (index) {
			case 0:
				this.mViewPager.setCurrentItem(index, false);
				this.mFloatingActionButton.show();
				break;
			case 1:
			case 2:
				this.mViewPager.setCurrentItem(index, false);
				this.mFloatingActionButton.hide();
				break;
		}
		this.updateTitle();
	}

	/**
	 * On the list pages a positive count is appended, so a count of 3 gives the page title plus "
	 * (3)"; settings never shows one. The null check covers count updates arriving while the views
	 * are unbound.
	 */
	private void updateTitle() {
		if (mViewPager != null) {

			switch (this.mViewPager.getCurrentItem()) {
				case 0:
					if (firstTabCount > 0) {
						this.setTitle(String.format(Locale.ENGLISH, this.mViewPager.getAdapter().getPageTitle(this.mViewPager.getCurrentItem()) + " (%d)", firstTabCount));
					}
					else {
						this.setTitle(this.mViewPager.getAdapter().getPageTitle(this.mViewPager.getCurrentItem()));
					}
					break;
				case 1:
					if (secondTabCount > 0) {
						this.setTitle(String.format(Locale.ENGLISH, this.mViewPager.getAdapter().getPageTitle(this.mViewPager.getCurrentItem()) + " (%d)", secondTabCount));
					}
					else {
						this.setTitle(this.mViewPager.getAdapter().getPageTitle(this.mViewPager.getCurrentItem()));
					}
					break;
				case 2:
					this.setTitle(this.mViewPager.getAdapter().getPageTitle(this.mViewPager.getCurrentItem()));
					break;
			}
		}
	}

	/**
	 * Clicking a focused SearchView's close button empties its query before each added
	 * BaseFragment page reloads.
	 */
	public void refreshAfterEdit() {
		// Close SearchVview
		View currentFocus = this.getCurrentFocus();
		if (currentFocus instanceof SearchView.SearchAutoComplete) {
			final View closeButton = ( (ViewGroup) currentFocus.getParent() ).findViewById(R.id.search_close_btn);
			if (closeButton != null) {
				closeButton.performClick();
			}
		}

		for (int i = 0, n = this.pagerAdapter.getCount(); i < n; i++) {
			// getItem goes through TabsAdapter, so these are the instances the FragmentManager
			// holds.
			if (this.pagerAdapter.getItem(i) instanceof BaseFragment) {
				BaseFragment fragment = (BaseFragment) this.pagerAdapter.getItem(i);
				if (fragment.isAdded()) {
					fragment.reload();
				}
			}
		}
	}

	public void setFirstTabCount(int newCount) {
		this.firstTabCount = newCount;
		this.updateTitle();
	}

	public void setSecondTabCount(int newCount) {
		this.secondTabCount = newCount;
		this.updateTitle();
	}

	/**
	 * Only page 0 leaves the activity; elsewhere, clicking the first tab's view routes through
	 * onNavigationItemSelected back to page 0.
	 */
	@Override
	public void onBackPressed() {
		if (this.mViewPager.getCurrentItem() == 0) {
			super.onBackPressed();
		}
		else {
			this.mBottomNavigationView.findViewById(R.id.bottom_navigation_tab_1).performClick();
		}
	}

	@Override
	public void initAfterPermissions() {
		// After layout, DatabaseManager is initialised before the base class's post-permission
		// steps run.
		this.runAfterLayout(new Runnable() {
				@Override
				public void run() {
					DatabaseManager.init(MainActivity.this.getApplication());
					MainActivity.super.initAfterPermissions();
				}
			});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window out of screenshots and recent-apps previews.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		this.setContentView(R.layout.activity_main);
	}

	@Override
	protected void onDestroy() {
		DatabaseManager.releaseWaiters();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 10 reloads only on RESULT_OK, so a cancelled edit changes nothing; after request
		// 11, onPatternCreated runs only if a pattern is now stored, whatever the result code.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			this.refreshAfterEdit();
		}
		else if (requestCode == 11) {
			PatternLockStore store = new PatternLockStore(this);
			if (store.hasPattern()) {
				PatternSetup.onPatternCreated(this);
			}
		}
	}
}
