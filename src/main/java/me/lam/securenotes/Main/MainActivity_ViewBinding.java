package me.lam.securenotes.Main;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import j0.a_2;

import me.lam.securenotes.R;

public final class MainActivity_ViewBinding implements Unbinder {
	private MainActivity target;

	public MainActivity_ViewBinding(MainActivity target, View source) {
		this.target = target;

		target.mAppBarLayout = a_2.c(source, R.id.appbar, "field 'mAppBarLayout'", AppBarLayout.class);
		target.mToolbar = a_2.c(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
		target.mBottomNavigationView = a_2.c(source, R.id.bottom_navigation, "field 'mBottomNavigationView'", BottomNavigationView.class);
		target.mViewPager = a_2.c(source, R.id.container, "field 'mViewPager'", ViewPager.class);
		target.mFloatingActionButton = a_2.c(source, R.id.fab, "field 'mFloatingActionButton'", FloatingActionButton.class);
	}

	@Override
	public void unbind() {
		MainActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mAppBarLayout = null;
		target.mToolbar = null;
		target.mBottomNavigationView = null;
		target.mViewPager = null;
		target.mFloatingActionButton = null;
	}
}
