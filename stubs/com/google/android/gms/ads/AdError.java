/*
 * Part of the plain Google Mobile Ads stand-in (the SDK is not served here): an error of a full-screen ad.
 */
package com.google.android.gms.ads;

public class AdError {
}
