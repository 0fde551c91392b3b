// Stand-in for Google Mobile Ads: a banner size in dp (the given width, a fixed banner height).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private static final int BANNER_HEIGHT_DP = 50;

    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp, BANNER_HEIGHT_DP);
    }
}
