/*
 * Tracks background state and relays foreground and background transitions to a single listener,
 * which is the BaseActivity that registered last. Activities report their own pauses and resumes
 * here. Reports from an activity flagged as navigating within the app are ignored, and nothing
 * happens while no listener is set.
 */
package me.lam.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.Log;

public abstract class BaseApplication extends Application {

    /**
     * Set true on a relayed pause and false on a relayed resume.
     */
    private boolean inBackground;

    private ViewCallbacks lifecycleListener;

    private String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSecret(final Context context) {
        return AdableNative.getSuperSecret(context);
    }

    /**
     * Logs only when AdableNative.isDebug is true, prefixing each message with the application's
     * toString.
     */
    private void logDebug(final String message) {
        if (AdableNative.isDebug(this)) {
            Log.v("BaseApplication", this + message);
        }
    }

    public final void onActivityPaused(final BaseActivity activity) {
        // A pause caused by a launch within the app is not treated as going to the background.
        if (!activity.isFromOwnApp()) {
            if (lifecycleListener != null) {
                inBackground = true;
                lifecycleListener.onApplicationPause();
            }
        }
    }

    public final void onActivityResumed(final BaseActivity activity) {
        if (!activity.isFromOwnApp()) {
            if (lifecycleListener != null) {
                inBackground = false;
                lifecycleListener.onApplicationResume();
            }
        }
    }

    /**
     * Holds a single listener. Each BaseActivity sets itself here in onCreate and onResume, so the
     * one in front receives the callbacks.
     */
    public final void setLifecycleListener(final ViewCallbacks lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        logDebug(":onConfigurationChanged, newConfig:" + newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("BaseApplication", getAndroidId());

        logDebug(":onCreate");
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();

        Log.w("BaseApplication", this + ":onLowMemory");

        // Requests a garbage collection after logging; the runtime may ignore the request.
        System.gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        Log.w("BaseApplication", this + ":onTerminate");
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.w("BaseApplication", this + ":onTrimMemory, level=" + level);
    }
}
