/*
 * Part of the plain Google Mobile Ads stand-in (the SDK is not served here): the status handed to the initialization listener.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
