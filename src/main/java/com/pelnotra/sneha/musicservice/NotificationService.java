/*
 * Receives the broadcasts fired by the notification's buttons and relays each one in-process as a
 * "TRACKS" local broadcast, with the button's action under "actionname", where MyService's
 * receiver handles it.
 */
package com.pelnotra.sneha.musicservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// BroadCast Receiver for getting action when notification buttons press

public class NotificationService extends BroadcastReceiver {
    private static final String LOG_TAG = "NotiService";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(LOG_TAG, "onReceive: " + intent.getAction());

        Intent buttonIntent = new Intent("TRACKS");
        buttonIntent.putExtra("actionname", intent.getAction());
        LocalBroadcastManager.getInstance(context).sendBroadcast(buttonIntent);


    }


    /**
     * Returns this receiver's fully qualified class name.
     */
    public String ComponentName() {


        return getClass().getName();

    }

}
