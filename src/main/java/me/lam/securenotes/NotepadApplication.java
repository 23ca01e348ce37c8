/*
 * At application start, turns off ButterKnife debug logging and starts the Mobile Ads SDK; any
 * Throwable from ads setup is printed instead of stopping startup.
 */
package me.lam.securenotes;

import butterknife.ButterKnife;

import com.google.android.gms.ads.MobileAds;

import me.lam.base.BaseApplication;

import com.google.android.gms.ads.initialization.InitializationStatus;

public final class NotepadApplication extends BaseApplication {

    /**
     * The initialization status is ignored.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {}

    @Override
    public void onCreate() {
        super.onCreate();
        ButterKnife.setDebug(false);

        // Initialize Google Mobile Ads.
        try {
            MobileAds.initialize(this, NotepadApplication::onAdsInitialized);

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
