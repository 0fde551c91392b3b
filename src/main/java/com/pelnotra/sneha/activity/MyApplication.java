/*
 * Sets up process-wide state when the app starts: it starts the Mobile Ads SDK, creates an
 * AppOpenManager with the application, and binds to MyService. The bound service object is held
 * here, and screens fetch it through getServiceObject.
 */
package com.pelnotra.sneha.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pelnotra.sneha.musicservice.MyService;
import com.pelnotra.sneha.utils.AppOpenManager;

public class MyApplication extends Application {
    private MyService musicService;
    private boolean musicBound = false;

    private String TAG = "MyApplication";

    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // The completion listener is empty, so startup does not wait for ad setup to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        appOpenManager = new AppOpenManager(this);
        // Binds on every start, also when the service still runs from before, as musicService is
        // only ever set through this connection.
        Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
        bindService(serviceIntent, musicConnection,
                Context.BIND_AUTO_CREATE);
        Log.d(TAG, "onCreate: service created in oncreate ");
    }

    /**
     * Returns null until the connection completes.
     */
    public MyService getServiceObject() {
        return musicService;
    }

    private ServiceConnection musicConnection = new ServiceConnection() {

        // The binder is cast to MyService.MusicBinder to reach the service object directly, and
        // from here on getServiceObject returns it.
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: ");
            MyService.MusicBinder binder = (MyService.MusicBinder) service;
            //get service
            musicService = binder.getService();

            //set the flag true
            musicBound = true;

        }

        // Only the flag is cleared; musicService keeps the last service object it was given.
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

}
