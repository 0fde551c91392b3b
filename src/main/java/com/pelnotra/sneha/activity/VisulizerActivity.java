/*
 * Full-screen activity that shows an OpenGL visualizer over playback controls for the music
 * service held by the application object. onCreate takes that service, builds the views, registers
 * a local receiver for the play, pause, previous and next actions, wires the buttons, and starts a
 * timer that redraws randno every 5 seconds. The visualizer buttons change the shared
 * Constant.visualizerType, tear down the current visualizer and, 100 ms later, restart the
 * activity so that initVisulizer builds a fresh one of the new type. visualizerPaused tracks what
 * the visualizer was last told, so the stop, resume and cleanup paths each send onActivityPause or
 * onActivityResume at most once per change. Song titles and the play icon come from the service's
 * list and its songPlaying flag.
 */
package com.pelnotra.sneha.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.carlosrafaelgn.fplay.plugin.Visualizer;
import br.com.carlosrafaelgn.fplay.visualizer.OpenGLVisualizerJni;

import com.pelnotra.sneha.R;
import com.pelnotra.sneha.model.SongData;
import com.pelnotra.sneha.musicservice.MyService;
import com.pelnotra.sneha.newvisulizer.InterceptableLayout;
import com.pelnotra.sneha.newvisulizer.UI;
import com.pelnotra.sneha.newvisulizer.VisualizerService;
import com.pelnotra.sneha.utils.Constant;
import com.pelnotra.sneha.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Random;

public class VisulizerActivity extends AppCompatActivity {
    private static final String TAG = "VisulizerActivity";

    /**
     * Bound to the looper of the thread that creates the activity, which for an activity is the
     * main thread, so mUpdateRandomType runs there.
     */
    private Handler mRandomTypeHandler = new Handler(Looper.myLooper());
    private ImageView img_back, img_previous, img_next, img_play, vis_pre, vis_next;
    /**
     * Built by reflection in initVisulizer, added as a child of panelControls, and set back to
     * null by onFinalCleanup.
     */
    private Visualizer visualizer;
    /**
     * True from the point onActivityPause is sent until the next onActivityResume; every pause and
     * resume path checks it first, so the calls stay paired.
     */
    private boolean visualizerPaused;
    /**
     * Created only when the visualizer reports a nonzero requiredDataType; otherwise it stays null
     * and the visualizer is loaded directly.
     */
    private VisualizerService visualizerService;
    private UI.DisplayInfo info;
    private RelativeLayout panelControls;
    private LinearLayout panelSecondary, layout_toolbar;
    private InterceptableLayout main_tounch_layout;
    /**
     * Static, so its last drawn value survives the activity restarts done by setVisulizerRunnable.
     */
    public static int randno = 1;
    private TextView txt_song_name;
    private MyService mMusicPlayerService;
    private BroadcastReceiver updateUIReciver;
    /**
     * Static, so the list is shared by every instance and is still set after the restart done by
     * setVisulizerRunnable.
     */
    private static ArrayList<SongData> songDataArrayList;

    /**
     * The next and previous handlers index this list when no player exists yet, so it has to be
     * set before those buttons are tapped.
     */
    public void setData(ArrayList<SongData> songDataArrayList) {
        this.songDataArrayList = songDataArrayList;
    }

    private Runnable mUpdateRandomType = new Runnable() {
        @Override
        public void run() {
            // nextInt(7) gives 0 to 6 inclusive. The runnable reposts itself, so a new value is
            // drawn every 5 seconds until onDestroy.
            randno = new Random().nextInt(7);
            mRandomTypeHandler.postDelayed(this, 5000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate:vi ");
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Every button handler dereferences this service object without a null check.
        mMusicPlayerService = ((MyApplication) getApplication()).getServiceObject();
        setContentView(R.layout.acitivity_visulizer);
        // init looks up views, so it has to follow setContentView; click then uses the views it
        // found.
        init();
        initReceiever();

        click();
        // The first random draw happens 5 seconds after creation, not at once.
        mRandomTypeHandler.postDelayed(mUpdateRandomType, 5000);
    }

    private void init() {

        info = new UI.DisplayInfo();
        // On KitKat only, the translucent status flag is set; from Lollipop on, the flag is
        // cleared and the status bar is colored transparent directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Stable, fullscreen layout lets the content draw under the status bar.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }


        layout_toolbar = findViewById(R.id.layout_toolbar);
        panelSecondary = findViewById(R.id.panelSecondary);
        main_tounch_layout = findViewById(R.id.main_tounch_layout);
        img_back = findViewById(R.id.img_back);
        txt_song_name = findViewById(R.id.txt_song_name);
        img_previous = findViewById(R.id.img_previous);
        img_play = findViewById(R.id.img_play);
        img_next = findViewById(R.id.img_next);
        panelControls = findViewById(R.id.panelControls);
        vis_pre = findViewById(R.id.vis_pre);
        vis_next = findViewById(R.id.vis_next);

        // Shows the title at the saved position; updateUI logs and ignores any exception, such as
        // a position beyond the service's list.
        updateUI(PreferenceUtils.getlastPosition(getApplicationContext()));
        // The type comes from the shared Constant.visualizerType, which the visualizer buttons
        // change just before the activity is restarted.
        initVisulizer(OpenGLVisualizerJni.class.getName(), Constant.visualizerType);

        // Removing any pending callback first leaves exactly one auto-hide run, 3000 ms from now.
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, CONTROL_HIDE_TIMEOUT);

    }

    /**
     * Replaces the current visualizer with a new instance of the named class, configured by
     * visualizerType. Any previous service and visualizer are torn down first, so repeated calls
     * from the play, next and previous handlers replace rather than stack them. On success the
     * visualizer is added to panelControls, resumed, and then either loaded directly or handed to
     * a VisualizerService, depending on requiredDataType. It reads info and panelControls, so it
     * must not run after finalCleanup has cleared them until the activity is recreated.
     */
    private void initVisulizer(String visualizerClassName, int visualizerType) {
        if (visualizerService != null) {
            visualizerService.destroy();
            visualizerService = null;
        }
        if (visualizer != null) {
            visualizerPaused = true;
            visualizer.release();
            visualizer = null;
        }
        final Intent intent = new Intent();

        // The class-name extra always names OpenGLVisualizerJni; visualizerClassName only chooses
        // which class is loaded below.
        intent.putExtra("br.com.carlosrafaelgn.fplay.ActivityVisualizer.VISUALIZER_CLASS_NAME", OpenGLVisualizerJni.class.getName())
                .putExtra("br.com.carlosrafaelgn.fplay.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", visualizerType);
        if (visualizerClassName != null) {
            try {
                // Any failure to load or construct the class is printed and leaves visualizer
                // null; the rest of the method then only clears visualizerService.
                final Class clazz = Class.forName(visualizerClassName);
                Log.d(TAG, "onCreate: " + clazz.getName());
                if (clazz != null) {
                    try {
                        // Fills info with the current screen size in pixels before the constructor
                        // runs.
                        updateInfoWithConfiguration(null);
                        // The class must have a public constructor taking Activity, boolean and
                        // Intent; here it gets this activity, false, and the intent with the two
                        // extras.
                        visualizer = (Visualizer) clazz.getConstructor(Activity.class, Boolean.TYPE, Intent.class)
                                .newInstance(this, false, intent);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        if (visualizer != null)
            panelControls.addView((View) visualizer);

        // A nonzero requiredDataType routes setup through VisualizerService; zero means the
        // visualizer loads itself with no service.
        final boolean requiresPermission = (visualizer != null && visualizer.requiredDataType() != 0);
        Log.d(TAG, "initVisulizer: " + requiresPermission);
        visualizerService = null;
        if (visualizer != null) {
            visualizerPaused = false;
            // Resume is sent in both branches, before load or before the service is created.
            visualizer.onActivityResume();
            if (!requiresPermission) {
                visualizer.load();


            } else
                visualizerService = new VisualizerService(visualizer,
                        new br.com.carlosrafaelgn.fplay.plugin.VisualizerService.Observer() {
                            @Override
                            public void onFailure() {
                                UI.toast(R.string.visualizer_not_supported);
                            }

                            @Override
                            public void onFinalCleanup() {
                                if (visualizer != null) {
                                    if (!visualizerPaused) {
                                        visualizerPaused = true;
                                        visualizer.onActivityPause();
                                    }
                                    visualizer.releaseView();
                                    visualizer = null;
                                }
                            }
                        }
                );
        }
    }

    /**
     * Delay in milliseconds before setVisulizerRunnable restarts the activity after a type or
     * track change.
     */
    private static final int VISUALIZER_TIMEOUT = 100;
    private boolean isHideControls = false;


    private void click() {
        main_tounch_layout.setInterceptedTouchEventListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is acted on, so one gesture toggles the controls once however
                // many move events follow.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

                    if (isHideControls) {
                        hideHandler.removeCallbacks(hideRunnable);
                        hideHandler.postDelayed(hideRunnable, CONTROL_HIDE_TIMEOUT);
                        showControls();
                    } else {
                        hideHandler.removeCallbacks(hideRunnable);
                        hideControlContainer();
                    }


                }

                return false;
            }
        });

        panelControls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                // A tap on the panel restarts the 3000 ms hide countdown from zero.
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, CONTROL_HIDE_TIMEOUT);
                showControls();
            }
        });
        vis_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps forward through types 0 to 8 and skips 4 and 5: for example 3 becomes 4
                // and then 6, and 8 becomes 9 and wraps to 0.
                Constant.visualizerType++;


                if (Constant.visualizerType == 9) {
                    Constant.visualizerType = 0;
                } else {
                    if (Constant.visualizerType == 5 || Constant.visualizerType == 4) {
                        Constant.visualizerType = 6;
                    }
                }

                // The old visualizer is torn down now and the restart follows 100 ms later;
                // removing the pending runnable first means rapid taps cause one restart, with the
                // last type chosen.
                finalCleanup();
                setVisualizerHandler.removeCallbacks(setVisulizerRunnable);
                setVisualizerHandler.postDelayed(setVisulizerRunnable, VISUALIZER_TIMEOUT);

            }
        });

        vis_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirror of the next button: 6 becomes 5 and then 3, and 0 becomes -1 and wraps to
                // 8, so 4 and 5 are skipped here too.
                Constant.visualizerType--;


                if (Constant.visualizerType == -1) {
                    Constant.visualizerType = 8;
                } else {
                    if (Constant.visualizerType == 5 || Constant.visualizerType == 4) {
                        Constant.visualizerType = 3;
                    }
                }
                Log.d(TAG, "onClick: " + Constant.visualizerType);

                finalCleanup();
                setVisualizerHandler.removeCallbacks(setVisulizerRunnable);
                setVisualizerHandler.postDelayed(setVisulizerRunnable, VISUALIZER_TIMEOUT);

            }
        });

        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player yet, the next index is worked out here from the saved position
                // and the service is started at it.
                if (mMusicPlayerService.mediaPlayer == null) {

                    mMusicPlayerService.mCurrentMusicIndex = PreferenceUtils.getlastPosition(getApplicationContext());

                    // Wraps the last index to the first: with 10 songs, a saved position of 9
                    // becomes 0, and 4 becomes 5.
                    if (mMusicPlayerService.mCurrentMusicIndex == songDataArrayList.size() - 1) {
                        mMusicPlayerService.mCurrentMusicIndex = 0;
                    } else {
                        mMusicPlayerService.mCurrentMusicIndex++;
                    }
                    while (songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex).isAdsView() == 1) mMusicPlayerService.mCurrentMusicIndex++;
                    // The service gets the list before startService, so it can look up the song at
                    // "pos".
                    mMusicPlayerService.songDataArrayList = songDataArrayList;

                    Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
                    serviceIntent.putExtra("pos", mMusicPlayerService.mCurrentMusicIndex);
                    startService(serviceIntent);
                    Log.d(TAG, "onClick: " + mMusicPlayerService.mCurrentMusicIndex);
                    updateUI(mMusicPlayerService.mCurrentMusicIndex);
                    // The visualizer is rebuilt here, and the activity is also restarted 100 ms
                    // later.
                    initVisulizer(OpenGLVisualizerJni.class.getName(), Constant.visualizerType);

                    setVisualizerHandler.removeCallbacks(setVisulizerRunnable);
                    setVisualizerHandler.postDelayed(setVisulizerRunnable, VISUALIZER_TIMEOUT);

                } else {
                    // With a player, the service moves to the next track itself, and the
                    // notification is refreshed to show playback.
                    mMusicPlayerService.playNext();
                    mMusicPlayerService.songPlaying = true;
                    mMusicPlayerService.startNotification();
                }

                try {
                    // Runs after either branch; any exception from the reset is ignored so the tap
                    // does not end the activity.
                    if (visualizerService != null) {
                        visualizerService.resetAndResume();
                    }
                } catch (Exception e) {

                }
            }
        });


        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no player, the service is started at the saved position with the index left
                // unchanged; with a player, isPng decides whether this tap pauses or resumes.
                if (mMusicPlayerService.mediaPlayer == null) {
                    mMusicPlayerService.songDataArrayList = songDataArrayList;
                    Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
                    serviceIntent.putExtra("pos",
                            PreferenceUtils.getlastPosition(getApplicationContext()));
                    startService(serviceIntent);
                    initVisulizer(OpenGLVisualizerJni.class.getName(), Constant.visualizerType);
                    setVisualizerHandler.removeCallbacks(setVisulizerRunnable);
                    setVisualizerHandler.postDelayed(setVisulizerRunnable, VISUALIZER_TIMEOUT);
                } else {
                    if (mMusicPlayerService.isPng()) {

                        Log.d(TAG, "pause song, notification");
                        // songPlaying is set so that updateUI later picks the matching icon, and
                        // the notification is rebuilt to show the new state.
                        mMusicPlayerService.songPlaying = false;
                        mMusicPlayerService.pausePlayer();
                        mMusicPlayerService.startNotification();
                    } else {
                        mMusicPlayerService.go();
                        mMusicPlayerService.songPlaying = true;
                        mMusicPlayerService.startNotification();
                        Log.d(TAG, "play song, notification");
                    }

                }

            }


        });

        img_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No player yet: step back from the saved position and start the service there.
                // Index 0 wraps to the last song.
                if (mMusicPlayerService.mediaPlayer == null) {

                    mMusicPlayerService.mCurrentMusicIndex = PreferenceUtils.getlastPosition(getApplicationContext());
                    // Wraps the first index to the last: with 10 songs, a saved position of 0
                    // becomes 9, and 5 becomes 4.
                    if (mMusicPlayerService.mCurrentMusicIndex == 0) {
                        mMusicPlayerService.mCurrentMusicIndex = songDataArrayList.size() - 1;
                    } else {
                        mMusicPlayerService.mCurrentMusicIndex--;
                    }
                    while (songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex).isAdsView() == 1) mMusicPlayerService.mCurrentMusicIndex--;
                    mMusicPlayerService.songDataArrayList = songDataArrayList;
                    Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
                    serviceIntent.putExtra("pos", mMusicPlayerService.mCurrentMusicIndex);
                    startService(serviceIntent);
                    updateUI(mMusicPlayerService.mCurrentMusicIndex);
                    initVisulizer(OpenGLVisualizerJni.class.getName(), Constant.visualizerType);
                    setVisualizerHandler.removeCallbacks(setVisulizerRunnable);
                    setVisualizerHandler.postDelayed(setVisulizerRunnable, VISUALIZER_TIMEOUT);

                } else {
                    // With a player, the service moves to the previous track itself.
                    mMusicPlayerService.playPrev();
                    mMusicPlayerService.songPlaying = true;
                    mMusicPlayerService.startNotification();
                }

                try {
                    if (visualizerService != null) {
                        visualizerService.resetAndResume();
                    }
                } catch (Exception e) {

                }


            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    private void hideControlContainer() {
    }

    private void showControls() {
    }

    private Handler hideHandler = new Handler(Looper.myLooper());
    private static final int CONTROL_HIDE_TIMEOUT = 3000;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideControlContainer();
        }
    };

    private Handler setVisualizerHandler = new Handler(Looper.myLooper());

    // Restarts the activity so the newly selected visualizer is created from scratch
    private Runnable setVisulizerRunnable = new Runnable() {
        @Override
        public void run() {
            finalCleanup();
            // The launching intent is reused, so the new instance starts the same way; finish
            // comes before startActivity, and overridePendingTransition(0, 0) turns off the
            // animation so the swap looks in place.
            Intent i = getIntent();
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(i);
            overridePendingTransition(0, 0);

        }
    };

    /**
     * Listens on LocalBroadcastManager, so only broadcasts from inside this process arrive;
     * onDestroy unregisters the receiver.
     */
    private void initReceiever() {
        IntentFilter s_intentFilter = new IntentFilter();
        s_intentFilter.addAction("com.marothiatechs.customnotification.action.play");
        s_intentFilter.addAction("com.marothiatechs.customnotification.action.pause");
        s_intentFilter.addAction("com.marothiatechs.customnotification.action.prev");
        s_intentFilter.addAction("com.marothiatechs.customnotification.action.next");
        updateUIReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive1:" + intent.getAction());
                // Play, next and previous all show the pause icon; the title comes from the "pos"
                // extra, which defaults to 0 when absent.
                if ("com.marothiatechs.customnotification.action.play".equals(intent.getAction()) || "com.marothiatechs.customnotification.action.next".equals(intent.getAction()) || "com.marothiatechs.customnotification.action.prev".equals(intent.getAction())) {
                    //updating UI from Service
                    int aPos = intent.getIntExtra("pos", 0);
                    img_play.setImageResource(R.drawable.full_pause);
                    updateUI(aPos);
                } else if ("com.marothiatechs.customnotification.action.pause".equals(intent.getAction())) {
                    int aPos = intent.getIntExtra("pos", 0);
                    // A pause broadcast shows the play icon and refreshes the title at "pos".
                    img_play.setImageResource(R.drawable.full_play);

                    updateUI(aPos);
                }
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(updateUIReciver, s_intentFilter);
    }

    /**
     * Stores the screen size in pixels in info, converting the configuration's dp width and height
     * with UI.dpToPxI; with a null argument it reads the current resources configuration.
     */
    private void updateInfoWithConfiguration(Configuration configuration) {
        if (configuration == null)
            configuration = getResources().getConfiguration();
        // Falls back to a 0 by 0 size when there is still no configuration or the API level is
        // below 14.
        if (configuration == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            info.getInfo(this, 0, 0);
        else
            info.getInfo(this, UI.dpToPxI(configuration.screenWidthDp), UI.dpToPxI(configuration.screenHeightDp));
    }

    /**
     * Sets the title from the service's list at aPos; the play icon changes only when a player
     * exists, from songPlaying. An empty or null list leaves the views unchanged, and any
     * exception, such as aPos out of range, is logged and ignored.
     */
    private void updateUI(int aPos) {
        Log.d(TAG, "updateUI: ");
        try {
            if (mMusicPlayerService.songDataArrayList != null && mMusicPlayerService.songDataArrayList.size() != 0) {

                SongData songData = mMusicPlayerService.songDataArrayList.get(aPos);
                txt_song_name.setText(songData.getSongTitle());

                if (mMusicPlayerService.mediaPlayer != null) {

                    if (mMusicPlayerService.songPlaying) {
                        Log.d(TAG, "pause song, notification");
                        img_play.setImageResource(R.drawable.full_pause);
                    } else {
                        img_play.setImageResource(R.drawable.full_play);
                    }
                }

            }

        } catch (Exception e) {
            Log.d(TAG, "updateUI: " + e);
        }

    }

    @Override
    protected void onStart() {
        Log.d(TAG, "MusicActivity : onStart ");
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The visualizer is paused only if not already paused, then the service is paused.
        if (visualizer != null) {
            if (!visualizerPaused) {
                visualizerPaused = true;
                visualizer.onActivityPause();
            }
        }
        if (visualizerService != null)
            visualizerService.pause();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Reverse of onStop: the service is reset and resumed first, then the visualizer is
        // resumed if it was paused.
        if (visualizerService != null)
            visualizerService.resetAndResume();
        if (visualizer != null) {
            if (visualizerPaused) {
                visualizerPaused = false;
                visualizer.onActivityResume();
            }
        }
        super.onResume();
    }

    /**
     * With a service, only destroy is called here, and the release steps for the visualizer sit in
     * the observer passed in initVisulizer. Without one, loading is cancelled, the visualizer is
     * released and onFinalCleanup drops it. Either way info and the panels are cleared afterwards.
     */
    private void finalCleanup() {
        if (visualizerService != null) {
            visualizerService.destroy();
            visualizerService = null;
        } else {
            if (visualizer != null) {
                visualizer.cancelLoading();
                visualizer.release();
                onFinalCleanup();
            }
        }
        info = null;
        panelControls = null;
        panelSecondary = null;
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs first; then the random-type timer stops and the receiver registered in
        // initReceiever is removed.
        finalCleanup();
        mRandomTypeHandler.removeCallbacks(mUpdateRandomType);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateUIReciver);
        super.onDestroy();
    }

    /**
     * Sends onActivityPause only if the visualizer is still running, then releases its view and
     * clears the field; with a null visualizer nothing happens.
     */
    public void onFinalCleanup() {
        if (visualizer != null) {
            if (!visualizerPaused) {
                visualizerPaused = true;
                visualizer.onActivityPause();
            }
            visualizer.releaseView();
            visualizer = null;
        }
    }

}
