/*
 * Part of the plain Google Mobile Ads stand-in (the SDK is not served here): a banner size: the given width in dp, 50 dp high.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private static final int HEIGHT_DP = 50;

    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }
}
