/*
 * Hosts an equalizer fragment bound to the audio session of the shared static media player. While
 * this screen is open, the current track loops. A background read from preferences is applied when
 * the screen is built and again on each resume.
 */
package com.pelnotra.sneha.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.sneha.R;
import com.pelnotra.sneha.equilizer.EqualizerFragment;
import com.pelnotra.sneha.musicservice.MyService;
import com.pelnotra.sneha.utils.PreferenceUtils;

public class EquilizerActivity extends AppCompatActivity {

    private static final String TAG = "EquilizerActivity";

    private MyService mMusicPlayerService;
    private LinearLayout layout_equilizer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equilizer);
        init();
    }
    private void init(){
        // Status-bar setup by API level: translucent flag on 19 and 20, layout behind the status
        // bar from 19, and a transparent status-bar colour from 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        layout_equilizer=findViewById(R.id.layout_equilizer);
        layout_equilizer.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));
        // Stays 0 when no player exists, so the fragment is built with session id 0.
        int sessionId = 0;
        if (MyService.mediaPlayer != null) {
            sessionId = MyService.mediaPlayer.getAudioSessionId();
            // Opening this screen also sets the current track to loop; onDestroy ends the loop.
            MyService.mediaPlayer.setLooping(true);
        }
        // The fragment receives the session id here, when the screen is created. It is not updated
        // if the player changes later.
        EqualizerFragment equalizerFragment = EqualizerFragment.newBuilder()
                .setAccentColor(Color.parseColor("#FF3E3E"))
                .setAudioSessionId(sessionId)
                .build();
        // replace() swaps out any fragment already in eqFrame, so only one equalizer is shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.eqFrame, equalizerFragment)
                .commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check guards against views missing before init() has set them.
        if(layout_equilizer != null)
            layout_equilizer.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));
    }

    @Override
    protected void onStart() {
        // The service object is taken from the application each time the screen starts.
        mMusicPlayerService = ((MyApplication) getApplication()).getServiceObject();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen lets the player move on to the next track again.
        if (MyService.mediaPlayer != null)
            MyService.mediaPlayer.setLooping(false);
        super.onDestroy();
    }
}
