package me.lam.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Build and device flags, ad unit ids and this install's secret.
 */
public final class AdableNative {

    private AdableNative() {
    }

    public static boolean isDebug(final Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True while USB debugging is on.
     */
    public static boolean isDebugDevice(final Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }

    /**
     * The ad SDK's published test banner unit.
     */
    public static String getBannerAdUnitId(final Context context) {
        return "ca-app-pub-3940256099942544/6300978111";
    }

    /**
     * The ad SDK's published test interstitial unit.
     */
    public static String getInterstitialAdUnitId(final Context context) {
        return "ca-app-pub-3940256099942544/1033173712";
    }

    /**
     * Made with SecureRandom on first use and kept in the app's private preferences, so the
     * database and the backups made on this install open again.
     */
    public static synchronized String getSuperSecret(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("AdableNative", Context.MODE_PRIVATE);
        String secret = preferences.getString("secret", null);
        if (secret == null) {
            final byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            secret = Base64.encodeToString(bytes, Base64.NO_WRAP);
            preferences.edit().putString("secret", secret).commit();
        }
        return secret;
    }
}
