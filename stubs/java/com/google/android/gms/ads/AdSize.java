// Stand-in for Google Mobile Ads: a banner size that holds nothing, as no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize();
    }
}
