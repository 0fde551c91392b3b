/*
 * Registers for the application's activity callbacks as soon as it is built and acts only when an
 * activity starts. Those starts drive a cycle on one ad object: request it, show it once it has
 * loaded, then drop it so that the next start requests another.
 */
package com.pelnotra.sneha.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app-open ad: each time a screen of the app starts, a loaded ad is shown; with none
 * yet, one is requested.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private InterstitialAd appOpenAd;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    private void showAdIfAvailable() {
        // An ad that has been requested but hasn't loaded yet is left alone, so a start in between
        // neither shows it nor requests again.
        if (appOpenAd != null && appOpenAd.isLoaded()) {
            appOpenAd.show();
            // Cleared after showing, so the next start makes a new request.
            appOpenAd = null;
        } else if (appOpenAd == null) {
            appOpenAd = new InterstitialAd(application);
            appOpenAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        showAdIfAvailable();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
