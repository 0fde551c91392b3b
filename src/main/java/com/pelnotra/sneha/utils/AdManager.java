package com.pelnotra.sneha.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps the one interstitial ad of the app. The first request is made with Constant.context when
 * the manager is created; createAd replaces the ad with a new request.
 */
public class AdManager {
    private static AdManager singleton;
    private static InterstitialAd interstitialAd;

    private AdManager() {
        createAd(Constant.context);
    }

    public static AdManager getInstance() {
        if (singleton == null) {
            singleton = new AdManager();
        }
        return singleton;
    }

    public static InterstitialAd getAd() {
        return interstitialAd;
    }

    public static void createAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
