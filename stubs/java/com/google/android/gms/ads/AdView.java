// Stand-in for Google Mobile Ads: a banner view that takes its settings and never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** No ad is ever served, so the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
