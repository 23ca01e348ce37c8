/*
 * Part of the plain Google Mobile Ads stand-in (the SDK is not served here): a banner's listener.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
