package me.lam.base;

/**
 * What BaseApplication tells its lifecycle listener: the app went to the background (onApplicationPause) or
 * came back to the foreground (onApplicationResume).
 */
public interface ViewCallbacks {

    void onApplicationPause();

    void onApplicationResume();
}
