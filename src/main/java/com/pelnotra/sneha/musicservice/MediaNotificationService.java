/*
 * Turns each incoming broadcast into an in-process "TRACKS" broadcast, carrying the original
 * action under the "actionname" extra, so that local receivers registered for TRACKS get it.
 */
package com.pelnotra.sneha.musicservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MediaNotificationService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent1 = new Intent("TRACKS");
        intent1.putExtra("actionname", intent.getAction());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
    }
}
