package com.pelnotra.sneha;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.pelnotra.sneha.activity.MyApplication;
import com.pelnotra.sneha.musicservice.MyService;

/**
 * The host's side of MyApplication's bind: before the app asks for MyService, the service the host
 * will run is made and its binder registered, so MyApplication's own bindService receives it.
 */
public class HostApplication extends MyApplication {
    static MyService service;

    @Override
    public void onCreate() {
        service = new MyService();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, MyService.class),
                new ComponentName(this, MyService.class), service.onBind(null));
        super.onCreate();
    }
}
