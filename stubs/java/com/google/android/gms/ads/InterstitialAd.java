// Stand-in for Google Mobile Ads: a full-screen ad that is never filled, so it never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /** No ad is ever served, so this leaves the ad unloaded. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
