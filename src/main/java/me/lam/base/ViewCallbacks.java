package me.lam.base;

/**
 * What BaseApplication tells its lifecycle listener: the app went to the background (onRefresh) or
 * came back to the foreground (onFragmentReady).
 */
public interface ViewCallbacks {

    void onRefresh();

    void onFragmentReady();
}
