/*
 * Binds MainActivity's five view fields to views found by id under the source view on
 * construction, and clears them again on unbind.
 */
package me.lam.securenotes.Main;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import butterknife.internal.Utils;

import me.lam.securenotes.R;

public final class MainActivity_ViewBinding implements Unbinder {
	private MainActivity target;

	/**
	 * findRequiredViewAsType fails with an exception naming the field when a view is missing or
	 * has another type, so a layout lacking one of these ids breaks at bind time.
	 */
	public MainActivity_ViewBinding(MainActivity target, View source) {
		this.target = target;

		target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBarLayout'", AppBarLayout.class);
		target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
		target.mBottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'mBottomNavigationView'", BottomNavigationView.class);
		target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", ViewPager.class);
		target.mFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFloatingActionButton'", FloatingActionButton.class);
	}

	@Override
	public void unbind() {
		MainActivity target = this.target;
		// Clearing target first makes a second unbind throw instead of running again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mAppBarLayout = null;
		target.mToolbar = null;
		target.mBottomNavigationView = null;
		target.mViewPager = null;
		target.mFloatingActionButton = null;
	}
}
