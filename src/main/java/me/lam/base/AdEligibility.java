package me.lam.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class AdEligibility {

    private AdEligibility() {
    }

    /**
     * An ad is requested only while an active network is connected.
     */
    public static boolean isEligible(final Context context) {
        final NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
