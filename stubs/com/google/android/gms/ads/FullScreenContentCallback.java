/*
 * Part of the plain Google Mobile Ads stand-in (the SDK is not served here): a full-screen ad's callbacks.
 */
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
