/*
 * Stores int settings in the app's default preference file, keyed by string resources, and reads
 * the lock duration's default from an integer resource.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import me.lam.securenotes.R;

/**
 * The app's settings, keyed by string resources.
 */
public final class PreferenceStore {

    private final Context context;
    private final SharedPreferences preferences;

    public PreferenceStore(final Context context) {
        this.context = context;
        // The package name plus "_preferences" is the file PreferenceManager uses by default, so
        // preference screens see the same values.
        this.preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The lock duration's default, in seconds.
     */
    public static int defaultValue(final Context context) {
        return context.getResources().getInteger(R.integer.default_lock_duration);
    }

    /**
     * Returns the editor uncommitted: the caller must call apply() or commit() for the value to be
     * stored.
     */
    public SharedPreferences.Editor put(final int keyRes, final int value) {
        return preferences.edit().putInt(context.getString(keyRes), value);
    }
}
