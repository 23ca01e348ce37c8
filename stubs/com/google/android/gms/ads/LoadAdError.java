/*
 * Part of the plain Google Mobile Ads stand-in (the SDK is not served here): an error of an ad load.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
