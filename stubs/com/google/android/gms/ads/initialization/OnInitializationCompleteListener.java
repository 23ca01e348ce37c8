/*
 * Part of the plain Google Mobile Ads stand-in (the SDK is not served here): the initialization listener.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
