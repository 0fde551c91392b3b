/*
 * Runs the full-screen now-playing view: it shows the current song's art, title, artist, total
 * time and position, and offers play/pause, next, previous, shuffle, repeat, favourite and a menu
 * with delete, share, add to playlist, ringtone, visualizer and details. The song list sits in a
 * static field that callers fill through setData before starting the screen, and the music service
 * object comes from the application class. When the service has no player yet, the buttons start
 * MyService with a "pos" extra. Otherwise they call the service's own methods. A once-a-second
 * runnable keeps the seek bar in step, and a local broadcast receiver redraws the labels on play,
 * pause, next and prev actions; onDestroy removes both. Favourites are stored in preferences by
 * song path and copied into a "Favourite" entry of the shared playlist list.
 */
package com.pelnotra.sneha.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.carlosrafaelgn.fplay.visualizer.OpenGLVisualizerJni;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.sneha.R;
import com.pelnotra.sneha.model.AlbumData;
import com.pelnotra.sneha.model.ArtistData;
import com.pelnotra.sneha.model.PlaylistData;
import com.pelnotra.sneha.model.SongData;
import com.pelnotra.sneha.musicservice.MyService;
import com.pelnotra.sneha.utils.Constant;
import com.pelnotra.sneha.utils.Function;
import com.pelnotra.sneha.utils.PreferenceUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FullSongActivity extends AppCompatActivity {


    private static final String TAG = "FullSongActivity";
    /**
     * A shared Gson instance; together with type below it can read and write playlist lists as
     * JSON.
     */
    public static Gson gson = new Gson();
    /**
     * Read from the application class in init and again in onStart. This screen reads and writes
     * the service's songDataArrayList, mCurrentMusicIndex and mediaPlayer fields directly, so the
     * service and this screen share one current index.
     */
    private MyService mMusicPlayerService;
    private ImageView img_back, img_equalizer, img_menu, playing_song_imageview, img_fav, img_playing_queue, img_shuffle, img_previous, img_play, img_next, img_repeat;
    private CardView playing_song_image_cardview;
    private TextView txt_playing_song_name, txt_playing_song_artist, txt_current_duration, txt_full_duration;
    private SeekBar seekbar_current_song;
    /**
     * Static, so it outlives any one activity instance. Button handlers and menu items look up
     * songs here with the service's mCurrentMusicIndex, and deleteSong removes entries from it.
     */
    private static ArrayList<SongData> songDataArrayList;
    /**
     * Bound to the looper of the thread that builds the activity, which is the main thread, so the
     * runnable it reposts may touch views.
     */
    private Handler mSeekbarUpdateHandler = new Handler(Looper.myLooper());
    /**
     * Polls the player once a second. The seek bar works in whole seconds, so 125400 ms of
     * position shows as progress 125 and the max is the duration divided the same way. It also
     * copies the player's current audio session id into Constant.audioSessionId on every tick.
     */
    private Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (mMusicPlayerService != null) {
                if (MyService.mediaPlayer != null) {
                    int positionSeconds = mMusicPlayerService.mediaPlayer.getCurrentPosition() / 1000;
                    seekbar_current_song.setProgress(positionSeconds);
                    seekbar_current_song.setMax(mMusicPlayerService.mediaPlayer.getDuration() / 1000);
                    txt_current_duration.setText(timerConversion(mMusicPlayerService.mediaPlayer.getCurrentPosition()));
                    Constant.audioSessionId = mMusicPlayerService.mediaPlayer.getAudioSessionId();
                    Log.d(TAG, "run: "+mMusicPlayerService.mediaPlayer.getAudioSessionId());
                }
            }
            // Reposts itself whether or not a service or player exists, until onDestroy. Polling
            // therefore keeps running while nothing is playing and picks up a player created later.
            mSeekbarUpdateHandler.postDelayed(this, 1000);
        }
    };
    /**
     * An anonymous TypeToken subclass keeps the List<PlaylistData> type argument that erasure
     * would otherwise drop, and Gson needs that to rebuild typed lists from JSON.
     */
    public static Type type = new TypeToken<List<PlaylistData>>() {
    }.getType();
    private AdView adView;
    private FrameLayout adContainerView;
    private LinearLayout layout_full_song;
    /**
     * Created and registered in initReceiever, and unregistered in onDestroy.
     */
    private BroadcastReceiver updateUIReciver;

    /**
     * The value goes into the static field, so a call on any instance, even one made only for this
     * call, is seen by the activity Android creates later. The same pattern is used below for
     * VisulizerActivity and PlayingQueueActivity.
     */
    public void setData(ArrayList<SongData> songDataArrayList) {
        FullSongActivity.songDataArrayList = songDataArrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_song);
        // init must run before click, because click attaches listeners to the views that init
        // looks up.
        init();
        click();
    }

    private void init() {
        // On 4.4 only, the status bar is made translucent through a window flag. From 5.0 on, the
        // flag is cleared and the bar is coloured transparent instead. The layout flags between
        // these two steps let the content draw under the bar on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        img_back = findViewById(R.id.img_back);
        img_equalizer = findViewById(R.id.img_equalizer);
        img_menu = findViewById(R.id.img_menu);
        playing_song_imageview = findViewById(R.id.playing_song_imageview);
        playing_song_image_cardview = findViewById(R.id.playing_song_image_cardview);
        txt_playing_song_name = findViewById(R.id.txt_playing_song_name);
        txt_playing_song_artist = findViewById(R.id.txt_playing_song_artist);
        img_fav = findViewById(R.id.img_fav);
        img_playing_queue = findViewById(R.id.img_playing_queue);
        seekbar_current_song = findViewById(R.id.seekbar_current_song);
        txt_current_duration = findViewById(R.id.txt_current_duration);
        txt_full_duration = findViewById(R.id.txt_full_duration);
        img_shuffle = findViewById(R.id.img_shuffle);
        img_previous = findViewById(R.id.img_previous);
        img_play = findViewById(R.id.img_play);
        img_next = findViewById(R.id.img_next);
        img_repeat = findViewById(R.id.img_repeat);
        layout_full_song = findViewById(R.id.layout_full_song);
        // The background comes from a stored preference. onResume applies it again so that a
        // change made on another screen shows on return.
        layout_full_song.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));
        loadBanner();

        // Any exception in the block below leaves the favourite icon as the layout sets it.
        // Examples are a static list that was never set or a saved position past its end.
        mMusicPlayerService = ((MyApplication) getApplication()).getServiceObject();
        try {
            // The saved last position becomes the service's current index, so the favourite and
            // menu handlers act on that song until playback moves.
            mMusicPlayerService.mCurrentMusicIndex = PreferenceUtils.getlastPosition(getApplicationContext());
            // A stored value of 1 marks the song path as a favourite; any other value counts as
            // not a favourite.
            if (PreferenceUtils.getFavouriteData(getApplicationContext(), songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex).getSongPath()) == 1) {
                img_fav.setImageResource(R.drawable.fav);
            } else {
                img_fav.setImageResource(R.drawable.unfav);
            }
        } catch (Exception e) {

        }
        updateUI(PreferenceUtils.getlastPosition(getApplicationContext()));
        // The first tick comes one second after creation. From then on the runnable posts itself
        // again through mSeekbarUpdateHandler.
        seekbar_current_song.postDelayed(mUpdateSeekBar, 1000);
       initReceiever();
        // Shuffle and repeat are global flags in Constant, so their tints show state set on any
        // screen. Shuffle uses SRC_IN, which paints the icon fully in the colour. Repeat uses
        // MULTIPLY, which scales the icon's own pixels by the colour.
        if (Constant.isShuffleOn) {
            img_shuffle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.tab_background_selected), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            img_shuffle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        if (Constant.isRepeateOn) {
            img_repeat.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.tab_background_selected),
                    android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            img_repeat.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white),
                    android.graphics.PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Creates a fresh AdView, makes it the container's only child by clearing the container first,
     * gives it an adaptive size and starts the load.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adaptive_banner));
        adContainerView = findViewById(R.id.ad_view_container);
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        AdRequest adRequest =
                new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Works out the banner width in dp. During onCreate the container has not been laid out yet
     * and reports width 0, so the screen width is used. For example, 1080 px at density 2.75 gives
     * 392.7, which becomes 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = widthPixels;
        }

        // The cast drops the fraction, so the ad is never wider than the space measured.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Prefers the service's list when it exists and falls back to the static list, then fills art,
     * title, artist and total time for that index. The play icon changes only while a player
     * exists. Any exception is printed and leaves the views as far as they were updated. Examples
     * are an index out of range or a duration that is not a number.
     */
    private void updateUI(int index) {
        try {
            Log.d(TAG, "updateUI: " + MyService.songPlaying);
            if (mMusicPlayerService.songDataArrayList != null) {
                SongData data = mMusicPlayerService.songDataArrayList.get(index);
                // Album art is loaded from the media store's album-art URI for the song's album
                // id. Glide shows the placeholder drawable if that fails.
                Glide.with(getApplicationContext()).load("content://media/external/audio/albumart" + "/" + data.getAlbumId()).error(R.drawable.placeholder).into(playing_song_imageview);
                txt_playing_song_name.setText(data.getSongTitle());
                txt_playing_song_artist.setText(data.getSongArtistName());
                // The duration is stored as a millisecond string; it is parsed to a long and
                // formatted by timerConversion.
                txt_full_duration.setText("" + timerConversion(Long.parseLong(data.getSongDuration())));
                if (MyService.mediaPlayer != null) {
                    // The static songPlaying flag, not the player itself, decides between the
                    // pause and play icons.
                    if (MyService.songPlaying) {
                        Log.d(TAG, "pause song, notification");
                        img_play.setImageResource(R.drawable.full_pause);

                    } else {
                        img_play.setImageResource(R.drawable.full_play);

                    }
                }

            } else {
                SongData data = songDataArrayList.get(index);
                Glide.with(getApplicationContext()).load("content://media/external/audio/albumart" + "/" + data.getAlbumId()).error(R.drawable.placeholder).into(playing_song_imageview);
                txt_playing_song_name.setText(data.getSongTitle());
                txt_playing_song_artist.setText(data.getSongArtistName());
                txt_full_duration.setText("" + timerConversion(Long.parseLong(data.getSongDuration())));
                if (MyService.mediaPlayer != null) {
                    if (MyService.songPlaying) {
                        Log.d(TAG, "pause song, notification");
                        img_play.setImageResource(R.drawable.full_pause);

                    } else {
                        img_play.setImageResource(R.drawable.full_play);

                    }
                }
            }
            // The favourite icon follows the service's mCurrentMusicIndex and the static list, not
            // the index parameter.
            try {
                if (PreferenceUtils.getFavouriteData(getApplicationContext(), songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex).getSongPath()) == 1) {
                    img_fav.setImageResource(R.drawable.fav);
                } else {
                    img_fav.setImageResource(R.drawable.unfav);
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the given class's fully qualified name with the component class of each service the
     * ActivityManager reports, and returns false when none matches.
     */
    private boolean isMyMusicServiceRunning(Class<?> serviceClass) {//...to check if the service is already running
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the stored background again each time the screen returns, so a choice made
        // elsewhere shows without recreating the activity.
        if (layout_full_song != null) {
            layout_full_song.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));
        }
    }

    @Override
    protected void onStart() {
        // Fetches the service object again whenever the screen becomes visible, so the handlers
        // use whatever object the application holds at that moment.
        mMusicPlayerService = ((MyApplication) getApplication()).getServiceObject();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The first tick was posted through the seek bar, the later ones through the handler.
        seekbar_current_song.removeCallbacks(mUpdateSeekBar);
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekBar);
        // Pairs with the registration in initReceiever. Without it, the receiver would keep
        // holding this activity and its views after destruction.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateUIReciver);
        super.onDestroy();
    }

    private void click() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // Flips the stored favourite flag for the current song's path, swaps the icon, and mirrors
        // the change into the "Favourite" entry of Constant.playlist. The entry is found with a
        // probe object that carries only the title, so contains and indexOf depend on
        // PlaylistData's equals.
        img_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String song_path = songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex).getSongPath();
                if (PreferenceUtils.getFavouriteData(getApplicationContext(), song_path) == 1) {
                    PreferenceUtils.saveFavouriteData(getApplicationContext(), song_path, 0);
                    img_fav.setImageResource(R.drawable.unfav);
                    PlaylistData data = new PlaylistData();
                    data.setTitle("Favourite");
                    if (Constant.playlist.contains(data)) {
                        // The song is removed only from a non-empty playlist that contains it. The
                        // count string is then refreshed, and the playlist is dropped once its
                        // last song is gone.
                        if (Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().size() != 0) {
                            if (Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().contains(songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex))) {
                                Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().remove(songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex));
                                Constant.playlist.get(Constant.playlist.indexOf(data)).setNoOfSongs(String.valueOf(Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().size()));
                                if(Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().size()==0)
                                {
                                    Constant.playlist.remove(Constant.playlist.indexOf(data));
                                }

                            }
                        }
                    }

                } else {
                    // If the playlist exists and is non-empty, the song is appended when absent.
                    // If the playlist exists but is empty, nothing is added to it. If it does not
                    // exist, it is created holding just this song.
                    PreferenceUtils.saveFavouriteData(getApplicationContext(), song_path, 1);
                    img_fav.setImageResource(R.drawable.fav);
                    PlaylistData data = new PlaylistData();
                    data.setTitle("Favourite");
                    if (Constant.playlist.contains(data)) {
                        if (Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().size() != 0) {
                            if (!Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().contains(songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex))) {
                                Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().add(songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex));
                                Constant.playlist.get(Constant.playlist.indexOf(data)).setNoOfSongs(String.valueOf(Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().size()));
                            }
                        }
                    } else {
                        Log.d(TAG, "onClick:fav ");
                        PlaylistData favourite = new PlaylistData();
                        favourite.setTitle("Favourite");
                        ArrayList<SongData> favouriteSongs = new ArrayList<>();
                        favouriteSongs.add(songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex));
                        favourite.setAllSong_data(favouriteSongs);
                        favourite.setNoOfSongs(String.valueOf(favouriteSongs.size()));
                        // Index 0 puts the new Favourite playlist ahead of every other playlist.
                        Constant.playlist.add(0, favourite);
                    }
                }
            }
        });

        // Each menu item acts on the song at the service's current index in the static list.
        // Returning false reports the click as not consumed, but the chosen action has already
        // run.
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu settingView = new PopupMenu(FullSongActivity.this, v);
                MenuInflater menuinflater = settingView.getMenuInflater();
                menuinflater.inflate(R.menu.full_song_menu, settingView.getMenu());
                settingView.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_delete:
                                deleteSong(songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex));
                                break;

                            case R.id.menu_share:
                                Function.share(FullSongActivity.this, songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex).getSongPath());
                                break;


                            case R.id.menu_add_playlist:
                                Function.addtoplaylist(FullSongActivity.this, songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex), v);
                                break;

                            case R.id.menu_set_ringtone:
                                Function.SetAsRingtone(getApplicationContext(), songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex));
                                break;

                            case R.id.menu_visulizer:
                               // The list reaches the visualizer through its static setData. The
                               // two extras name the visualizer class to load and pass a
                               // visualizer type of 3.
                               new VisulizerActivity().setData(songDataArrayList);
                                Intent intent = new Intent(FullSongActivity.this, VisulizerActivity.class);
                                intent.putExtra("br.com.carlosrafaelgn.fplay.ActivityVisualizer.VISUALIZER_CLASS_NAME", OpenGLVisualizerJni.class.getName());

                                intent.putExtra("br.com.carlosrafaelgn.fplay.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", 3);
                                startActivity(intent);
                                break;

                            case R.id.menu_song_detail:
                                Function.showDialogOptions(FullSongActivity.this, songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex));
                                break;
                        }
                        return false;
                    }
                });
                settingView.show();
            }
        });

        // Opens the equalizer screen; it takes no extras.
        img_equalizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent m = new Intent(FullSongActivity.this, EquilizerActivity.class);
                startActivity(m);
            }
        });

        img_playing_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list goes to the queue screen through its static setdata before the screen
                // is started.
                new PlayingQueueActivity().setdata(songDataArrayList);
                Intent m = new Intent(getApplicationContext(), PlayingQueueActivity.class);
                startActivity(m);

            }
        });

        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player yet, the next index is worked out here from the saved position,
                // wrapping from the last song of this screen's list to 0 (size 5: index 4 goes to
                // 0). The service is then started with that index in the "pos" extra.
                if (mMusicPlayerService.mediaPlayer == null) {
                    mMusicPlayerService.mCurrentMusicIndex = PreferenceUtils.getlastPosition(getApplicationContext());
                    if (mMusicPlayerService.mCurrentMusicIndex == songDataArrayList.size() - 1) {
                        mMusicPlayerService.mCurrentMusicIndex = 0;
                    } else {
                        ++mMusicPlayerService.mCurrentMusicIndex;
                    }
                    while (songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex).isAdsView() == 1) ++mMusicPlayerService.mCurrentMusicIndex;
                    // The list is handed to the service before it starts, so the "pos" extra
                    // indexes this same list.
                    mMusicPlayerService.songDataArrayList = songDataArrayList;
                    Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
                    serviceIntent.putExtra("pos", mMusicPlayerService.mCurrentMusicIndex);
                    //go through to the service class
                    startService(serviceIntent);
                    Log.d(TAG, "onClick: " + mMusicPlayerService.mCurrentMusicIndex);
                    // The labels are redrawn at once for the new index.
                    updateUI(mMusicPlayerService.mCurrentMusicIndex);
                } else {
                    // When a player exists, the service moves to the next song itself. songPlaying
                    // is set true so that updateUI and the notification show the playing state.
                    mMusicPlayerService.playNext();
                    MyService.songPlaying = true;
                    mMusicPlayerService.startNotification();
                }
                // Redraws the favourite icon for the index that now applies. An exception leaves
                // the icon unchanged.
                try {
                    if (PreferenceUtils.getFavouriteData(getApplicationContext(), songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex).getSongPath()) == 1) {
                        img_fav.setImageResource(R.drawable.fav);
                    } else {
                        img_fav.setImageResource(R.drawable.unfav);
                    }
                } catch (Exception e) {

                }

            }
        });

        // Toggles the global shuffle flag and tints the icon to match: the selected colour when
        // on, white when off.
        img_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.isShuffleOn) {
                    Constant.isShuffleOn = false;
                    img_shuffle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);

                } else {
                    Constant.isShuffleOn = true;
                    img_shuffle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.tab_background_selected), android.graphics.PorterDuff.Mode.SRC_IN);

                }
            }
        });

        // Toggles the global repeat flag with the same tint rule as shuffle, using MULTIPLY as in
        // init.
        img_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.isRepeateOn) {
                    Constant.isRepeateOn = false;
                    img_repeat.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);

                } else {
                    Constant.isRepeateOn = true;
                    img_repeat.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.tab_background_selected), PorterDuff.Mode.MULTIPLY);
                }
            }
        });


        // With no player, the service is started at the saved position using this screen's list.
        // With a player, isPng decides between pausing and resuming. The static songPlaying flag
        // is updated, and the notification is rebuilt either way. Any exception is swallowed, so a
        // failed tap changes nothing visible.
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mMusicPlayerService.mediaPlayer == null) {
                        mMusicPlayerService.songDataArrayList = songDataArrayList;
                        Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
                        // This uses the saved last position, not mCurrentMusicIndex, as the index
                        // to start from.
                        serviceIntent.putExtra("pos", PreferenceUtils.getlastPosition(getApplicationContext()));
                        startService(serviceIntent);
                    } else {
                        if (mMusicPlayerService.isPng()) {
                            Log.d(TAG, "pause song, notification");
                            MyService.songPlaying = false;
                            mMusicPlayerService.pausePlayer();
                            mMusicPlayerService.startNotification();
                        } else {
                            mMusicPlayerService.go();
                            MyService.songPlaying = true;
                            mMusicPlayerService.startNotification();
                            Log.d(TAG, "play song, notification");
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        // Mirrors the next button: with no player, the previous index is worked out from the saved
        // position and wraps from 0 to the last index. For example, with size 5, index 0 goes to
        // 4. Entries whose isAdsView() is 1 are skipped by stepping backward.
        img_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMusicPlayerService.mediaPlayer == null) {
                    mMusicPlayerService.mCurrentMusicIndex = PreferenceUtils.getlastPosition(getApplicationContext());
                    if (mMusicPlayerService.mCurrentMusicIndex == 0) {
                        mMusicPlayerService.mCurrentMusicIndex = songDataArrayList.size() - 1;
                    } else {
                        --mMusicPlayerService.mCurrentMusicIndex;
                    }
                    while (songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex).isAdsView() == 1) --mMusicPlayerService.mCurrentMusicIndex;
                    mMusicPlayerService.songDataArrayList = songDataArrayList;
                    Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
                    serviceIntent.putExtra("pos", mMusicPlayerService.mCurrentMusicIndex);
                    //go through to the service class
                    startService(serviceIntent);
                    Log.d(TAG, "onClick: " + mMusicPlayerService.mCurrentMusicIndex);
                    updateUI(mMusicPlayerService.mCurrentMusicIndex);
                } else {
                    // When a player exists, the service moves back itself. songPlaying is set true
                    // as for the next button.
                    mMusicPlayerService.playPrev();
                    MyService.songPlaying = true;
                    mMusicPlayerService.startNotification();
                }
                try {
                    if (PreferenceUtils.getFavouriteData(getApplicationContext(), songDataArrayList.get(mMusicPlayerService.mCurrentMusicIndex).getSongPath()) == 1) {
                        img_fav.setImageResource(R.drawable.fav);
                    } else {
                        img_fav.setImageResource(R.drawable.unfav);
                    }
                } catch (Exception e) {

                }

            }

        });


        // Only the release of a drag seeks. Progress is in whole seconds, so progress 90 seeks to
        // 90000 ms. With no player, the exception is swallowed and the position stays put.
        seekbar_current_song.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    mMusicPlayerService.mediaPlayer.seekTo(seekBar.getProgress() * 1000);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Listens on the local broadcast manager, so it only hears broadcasts sent inside this app
     * process. Play, next and prev set the pause icon and redraw at the "pos" extra, which is 0
     * when absent. Pause only sets the play icon.
     */
    private void initReceiever() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.marothiatechs.customnotification.action.play");
        filter.addAction("com.marothiatechs.customnotification.action.pause");
        filter.addAction("com.marothiatechs.customnotification.action.prev");
        filter.addAction("com.marothiatechs.customnotification.action.next");
        updateUIReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive1:" + intent.getAction());
                if (intent.getAction() == "com.marothiatechs.customnotification.action.play" || intent.getAction() == "com.marothiatechs.customnotification.action.next" || intent.getAction() == "com.marothiatechs.customnotification.action.prev") {
                    int pos = intent.getIntExtra("pos", 0);
                 img_play.setImageResource(R.drawable.full_pause);
                    updateUI(pos);

                } else if (intent.getAction() == "com.marothiatechs.customnotification.action.pause") {
                    img_play.setImageResource(R.drawable.full_play);

                }

            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver((updateUIReciver), filter);
    }


    /**
     * Turns milliseconds into mm:ss, or hh:mm:ss once at least an hour is reached. For example,
     * 125400 gives 0 h, 2 min, 5 s, which is "02:05". 3725000 gives 1 h, 62 % 60 = 2 min, 5 s,
     * which is "01:02:05".
     */
    public String timerConversion(long value) {
        String audioTime;
        // The value is narrowed to int, so it must stay below Integer.MAX_VALUE milliseconds,
        // about 24.8 days.
        int dur = (int) value;
        int hrs = (dur / 3600000);
        int mns = (dur / 60000) % 60;
        int scs = dur % 60000 / 1000;

        if (hrs > 0) {
            audioTime = String.format("%02d:%02d:%02d", hrs, mns, scs);
        } else {
            audioTime = String.format("%02d:%02d", mns, scs);
        }
        return audioTime;

    }

    /**
     * Only delegates, so back closes the screen as usual.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Asks for confirmation before deleting the file. If deletion succeeds, the song is removed
     * from every album, artist and playlist on the UI thread, as those lists back the screens' rows.
     * Empty groups are dropped, the playlists are saved again, and playback moves on.
     */
    private void deleteSong(SongData songData) {
        AlertDialog alertDialog = new AlertDialog.Builder(FullSongActivity.this)
                .setTitle("Delete")
                .setMessage("Do you want to Delete this audio?")
                .setIcon(R.drawable.delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // Function.deleteFile reports whether the file went away. The list updates
                        // below run only when it returns true.
                        File file = new File(songData.getSongPath());
                        boolean deleted = Function.deleteFile(file, FullSongActivity.this);
                        Log.d(TAG, "onClick: " + deleted + "   " + file.getAbsolutePath());
                        if (deleted) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // remove from album
                                    for (int i = 0; i < Constant.albumDataArrayList.size(); i++) {
                                        if (Constant.albumDataArrayList.get(i).getSongData().contains(songData)) {
                                            // remove(indexOf) takes out only the first equal entry
                                            // of that album.
                                            Constant.albumDataArrayList.get(i).getSongData().remove(Constant.albumDataArrayList.get(i).getSongData().indexOf(songData));
                                        }
                                    }
                                    Iterator<AlbumData> iterator = Constant.albumDataArrayList.iterator();
                                    while (iterator.hasNext()) {
                                        AlbumData albumData = iterator.next();
                                        if (albumData.getSongData().size() == 0) {
                                            iterator.remove();

                                        }
                                    }

                                    //remove from artist
                                    for (int i = 0; i < Constant.artistDataArrayList.size(); i++) {
                                        if (Constant.artistDataArrayList.get(i).getSongData().contains(songData)) {
                                            Constant.artistDataArrayList.get(i).getSongData().remove(Constant.artistDataArrayList.get(i).getSongData().indexOf(songData));
                                        }
                                    }
                                    Iterator<ArtistData> artistIterator = Constant.artistDataArrayList.iterator();
                                    while (artistIterator.hasNext()) {
                                        ArtistData artistData = artistIterator.next();
                                        if (artistData.getSongData().size() == 0) {
                                            artistIterator.remove();

                                        }
                                    }

                                    //remove from favourite playlist
                                    PlaylistData data = new PlaylistData();
                                    data.setTitle("Favourite");
                                    if (Constant.playlist.contains(data)) {
                                        if (Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().size() != 0) {
                                            if (Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().contains(songData)) {
                                                Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().remove(songData);
                                                Constant.playlist.get(Constant.playlist.indexOf(data)).setNoOfSongs(String.valueOf(Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().size()));
                                                if (Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().size() == 0) {
                                                    Constant.playlist.remove(Constant.playlist.indexOf(data));
                                                }
                                            }
                                        }
                                    }

                                    //remove from playlists
                                    for (int i = 0; i < Constant.playlist.size(); i++) {
                                        if (Constant.playlist.get(i).getAllSong_data().contains(songData)) {
                                            Constant.playlist.get(i).getAllSong_data().remove(Constant.playlist.get(i).getAllSong_data().indexOf(songData));
                                            Constant.playlist.get(i).setNoOfSongs(String.valueOf(Constant.playlist.get(i).getAllSong_data().size()));
                                        }
                                    }
                                    Log.d(TAG, "run: " + Constant.playlist.size());
                                    // Every playlist with no songs is dropped here, including any
                                    // that was already empty before this delete.
                                    Iterator<PlaylistData> playlistIterator = Constant.playlist.iterator();
                                    while (playlistIterator.hasNext()) {
                                        PlaylistData playlist = playlistIterator.next();
                                        if (playlist.getAllSong_data().size() == 0) {
                                            playlistIterator.remove();

                                        }
                                    }
                                    Log.d(TAG, "run: " + Constant.playlist.size());
                                    // Sets the shared isDeleteFile flag, then saves the changed
                                    // playlists.
                                    Constant.isDeleteFile = true;
                                    Function.savePlaylists(getApplicationContext());
                                    // The song leaves both the app-wide list and this screen's
                                    // static list, matched by equals.
                                    Constant.songDataArrayList.remove(songData);
                                    songDataArrayList.remove(songData);

                                    try {

                                        // Playback changes only when the deleted song is the one
                                        // the service holds, compared by path with case ignored.
                                        if (mMusicPlayerService != null && mMusicPlayerService.songData != null && mMusicPlayerService.songData.getSongPath().equalsIgnoreCase(songData.getSongPath())) {
                                            try {
                                                if (mMusicPlayerService.songDataArrayList.contains(songData)) {
                                                    mMusicPlayerService.songDataArrayList.remove(songData);
                                                }

                                            } catch (Exception e) {

                                            }
                                            // The song that followed the deleted one now stands at
                                            // the saved position of the service's list.
                                            mMusicPlayerService.mCurrentMusicIndex = mMusicPlayerService.indexAfterRemoval(PreferenceUtils.getlastPosition(getApplicationContext()));
                                            // The service is only restarted at the new index when
                                            // a player exists and a song is left.
                                            if (mMusicPlayerService.mediaPlayer != null && mMusicPlayerService.mCurrentMusicIndex != -1) {
                                                Intent serviceIntent = new Intent(FullSongActivity.this, MyService.class);
                                                serviceIntent.putExtra("pos", mMusicPlayerService.mCurrentMusicIndex);
                                                //go through to the service class
                                                startService(serviceIntent);
                                            }
                                        }


                                    } catch (Exception e) {

                                    }


                                    // An empty list closes the screen; the next song was started
                                    // above.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (songDataArrayList.size() == 0) {
                                                finish();
                                            }
                                            Toast.makeText(getApplicationContext(), "Delete sucessfully", Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            });

                        }

                        // Runs on every confirm, whether or not the delete succeeded. From API 14
                        // the whole external storage root is passed to a media scan. Below that, a
                        // media-mounted broadcast for the same root is sent instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            Log.e("-->", " >= 14");
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{
                                            Environment.getExternalStorageDirectory().toString()},
                                    null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.e("ExternalStorage", "Scanned " + path + ":");
                                            Log.e("ExternalStorage", "-> uri=" + uri);
                                        }
                                    });
                        } else {
                            Log.e("-->", " < 14");
                            sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://"
                                            + Environment.getExternalStorageDirectory())));
                        }

                        // Closes the dialog after the work above.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // The button colours are set after show, because AlertDialog creates its buttons only when
        // it is shown. Both labels are drawn in black.
        alertDialog.show();
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

    }

}
