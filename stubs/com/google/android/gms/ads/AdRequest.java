/*
 * Part of the plain Google Mobile Ads stand-in (the SDK is not served here): an ad request.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
