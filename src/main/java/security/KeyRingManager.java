/*
 * Reads and writes strings in one private preference file. Each R.string id is resolved to its
 * text first and used as the key, so callers pass resource ids instead of literal keys.
 */
package security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's private storage, keyed by string resources.
 */
public final class KeyRingManager {

    private final Context context;
    private final SharedPreferences preferences;

    public KeyRingManager(final Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("KeyRingManager", Context.MODE_PRIVATE);
    }

    public String getString(final int keyRes) {
        // Returns null when nothing was ever stored under this key.
        return preferences.getString(context.getString(keyRes), null);
    }

    public void putString(final int keyRes, final String value) {
        // commit() writes synchronously, so the value is on disk by the time this returns.
        preferences.edit().putString(context.getString(keyRes), value).commit();
    }
}
