package me.lam.securenotes;

import butterknife.ButterKnife;

import com.google.android.gms.ads.MobileAds;

import me.lam.base.BaseApplication;

import p0.b_2;

public final class NotepadApplication extends BaseApplication {

    private static void onAdsInitialized(b_2 initializationStatus) {}

    @Override
    public void onCreate() {
        super.onCreate();
        // Turns ButterKnife debug logging off.
        ButterKnife.setDebug(false);

        // Initialize Google Mobile Ads.
        try {
            // Any failure, errors included, is printed and ignored, so the app still starts.
            MobileAds.a(this, NotepadApplication::onAdsInitialized);

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
