/*
 * Main screen of a music player. It scans MediaStore for songs, artists and albums on three
 * background threads into the shared static lists in Constant, then builds a four-tab ViewPager
 * whose fragments show them. A bottom bar shows the current song and drives the MyService instance
 * held by the application through previous, play and next buttons. A once-a-second runnable moves
 * the bar's progress, and a local broadcast receiver updates the bar on player actions. A search
 * bar filters the tab it was opened on. Back shows a rating dialog until a rating is recorded, and
 * low ratings send encrypted feedback to a server.
 */
package com.pelnotra.sneha.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.fuzzproductions.ratingbar.RatingBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.DataAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelnotra.sneha.R;
import com.pelnotra.sneha.adapter.ViewPagerAdapter;
import com.pelnotra.sneha.fragment.AlbumFragment;
import com.pelnotra.sneha.fragment.ArtistFragment;
import com.pelnotra.sneha.fragment.PlaylistFragment;
import com.pelnotra.sneha.fragment.SongsFragment;
import com.pelnotra.sneha.model.AlbumData;
import com.pelnotra.sneha.model.ArtistData;
import com.pelnotra.sneha.model.SongData;
import com.pelnotra.sneha.musicservice.MyService;
import com.pelnotra.sneha.utils.AdManager;
import com.pelnotra.sneha.utils.Constant;
import com.pelnotra.sneha.utils.CryptLib;
import com.pelnotra.sneha.utils.MusicUtils;
import com.pelnotra.sneha.utils.PreferenceUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are filled in by init and initSearchLayout during onCreate, while
 * viewPagerAdapter, musicService and updateUIReciver are only set in setAdapter after the song
 * scan finishes, so those three stay null until then.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Tags the permission request made in checkPermission so that onRequestPermissionsResult can
     * recognise its answer.
     */
    private final static int STORAGE_PERMISSION_CODE = 101;
    private static final String TAG = "MainActivity";
    private ViewPager viewpager;
    private TabLayout tabs;
    /**
     * Null until setAdapter runs. Its fragments array is read by index: 0 songs, 1 artists, 2
     * albums, 3 playlists, each checked with instanceof before use.
     */
    private ViewPagerAdapter viewPagerAdapter;
    private String[] tab_array;
    /**
     * Taken from MyApplication in setAdapter, so it is null while the first song scan is still
     * running.
     */
    private MyService musicService;
    private ImageView img_song, img_previous, img_play, img_next, img_menu;
    private TextView txt_song_name, txt_song_artist;
    private ProgressBar song_pregressbar;
    private LinearLayout layout_play;
    private LinearLayout layout_toolbar;
    private LinearLayout main_layout;
    private AdView adView;
    private SearchView edt_searchview;
    private ImageView img_close;
    private ImageView img_search;
    private ImageView img_back;
    private FrameLayout adContainerView;
    private LinearLayout layout_search;
    /**
     * The tab the search was opened on: the query filters it, and clearing the query on a tab
     * change restores its whole list.
     */
    private int searchTab;
    /**
     * Bound to the looper of the thread that builds the activity, the main thread, so the posted
     * runnable may touch views directly.
     */
    private Handler mSeekbarUpdateHandler = new Handler(Looper.myLooper());
    /**
     * Created and registered in initReceiever, which runs from setAdapter, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver updateUIReciver;
    /**
     * Reposts itself every second on the main looper whether or not a player exists, until
     * onDestroy. Progress and max are both whole seconds. For example, a position of 95,400 ms out
     * of 240,000 ms shows as 95 of 240.
     */
    private Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            // Nothing is drawn until setAdapter has set the service and a player exists, but the
            // repost at the bottom still happens every time.
            if (musicService != null) {
                if (MyService.mediaPlayer != null) {

                    // Integer division drops the milliseconds, so the bar moves in whole-second
                    // steps.
                    final int mCurrentPosition = MyService.mediaPlayer.getCurrentPosition() / 1000;
                    song_pregressbar.setProgress(mCurrentPosition);
                    song_pregressbar.setMax(MyService.mediaPlayer.getDuration() / 1000);

                }
            }

            mSeekbarUpdateHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Sets or clears only the given flag bits and leaves the others alone. With bits =
     * FLAG_TRANSLUCENT_STATUS and on = false, the flags are ANDed with the complement of that bit,
     * and then the changed attributes are written back to the window.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Static so that any activity can use it. Only a window token is needed, which is why an
     * unattached View is enough as a fallback.
     */
    public static void hideKeyboard(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: window styling first, then init, initSearchLayout and click. click
        // installs listeners on views found by both earlier methods, including img_back and
        // edt_searchview, so it has to run last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on KitKat does the translucent-status flag make the status bar see-through.
        // Lollipop and later clear it again below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            // Lets the layout extend under the status bar while keeping insets stable when system
            // bars change.
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, a transparent status bar colour takes over from the translucent
            // flag.
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
        // Opens the system screen where the user can let the app change system settings. Setup
        // does not wait for an answer and carries on below.
        if (!Settings.System.canWrite(getApplicationContext())) {
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS));
        }
        // Publishes this activity through a shared static for code that needs a Context.
        Constant.context = this;
        init();
        initSearchLayout();
        click();
    }

    /**
     * Looks up the toolbar and play-bar views, applies the saved background, starts the permission
     * check that may begin the media scan, and starts the progress loop.
     */
    private void init() {
        // initializing
        tab_array = getResources().getStringArray(R.array.tab_array);
        layout_toolbar = findViewById(R.id.layout_toolbar);
        main_layout = findViewById(R.id.main_layout);
        main_layout.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));
        img_search = findViewById(R.id.img_search);
        img_menu = findViewById(R.id.img_menu);
        viewpager = findViewById(R.id.viewpager);
        tabs = findViewById(R.id.tabs);
        // A limit of 4 keeps all four tab fragments alive, so their fragments array entries and
        // adapters stay available to the search filter and the refresh code.
        viewpager.setOffscreenPageLimit(4);
        Log.d(TAG, "init:pos " + PreferenceUtils.getlastPosition(getApplicationContext()));
        // When every permission is already granted, this starts the scan right away. The scan's UI
        // work is posted to the main thread, so it runs only after onCreate returns, by which time
        // the remaining views below are found.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
        layout_play = findViewById(R.id.layout_play);
        song_pregressbar = findViewById(R.id.song_pregressbar);
        img_song = findViewById(R.id.img_song);
        txt_song_name = findViewById(R.id.txt_song_name);
        txt_song_artist = findViewById(R.id.txt_song_artist);
        //          play pause
        img_previous = findViewById(R.id.img_previous);
        img_play = findViewById(R.id.img_play);
        img_next = findViewById(R.id.img_next);
        // Starts the self-reposting progress loop. onDestroy removes it.
        mSeekbarUpdateHandler.postDelayed(mUpdateSeekBar, 1000);

    }

    /**
     * Installs every listener. It must run after init and initSearchLayout because it dereferences
     * views from both.
     */
    private void click() {

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Each branch only acts when the fragment at that index exists and has the
                    // expected type.
                    if (position == 0) {
                        Fragment currentFrgment = viewPagerAdapter.fragments[0];
                        if (currentFrgment != null && currentFrgment instanceof SongsFragment) {
                            ((SongsFragment) currentFrgment).songAdapter.notifyDataSetChanged();
                            if (((SongsFragment) currentFrgment).songAdapter.getItemCount() == 0) {
                                ((SongsFragment) currentFrgment).setTextVisible();
                            }
                            if (((SongsFragment) currentFrgment).builder != null) {
                                ((SongsFragment) currentFrgment).builder.notifyValueDataChanged();
                            }
                        }
                    } else if (position == 1) {
                        Fragment currentFrgment = viewPagerAdapter.fragments[1];
                        if (currentFrgment != null && currentFrgment instanceof ArtistFragment) {
                            ((ArtistFragment) currentFrgment).artistAdapter.notifyDataSetChanged();
                            if (((ArtistFragment) currentFrgment).artistAdapter.getItemCount() == 0) {
                                ((ArtistFragment) currentFrgment).setTextVisible();
                            }
                            if (((ArtistFragment) currentFrgment).builder != null) {
                                ((ArtistFragment) currentFrgment).builder.notifyValueDataChanged();
                            }
                        }
                    } else if (position == 2) {
                        Fragment currentFrgment = viewPagerAdapter.fragments[2];
                        if (currentFrgment != null && currentFrgment instanceof AlbumFragment) {
                            ((AlbumFragment) currentFrgment).albumAdapter.notifyDataSetChanged();
                            if (((AlbumFragment) currentFrgment).albumAdapter.getItemCount() == 0) {
                                ((AlbumFragment) currentFrgment).setTextVisible();
                            }
                            if (((AlbumFragment) currentFrgment).builder != null) {
                                ((AlbumFragment) currentFrgment).builder.notifyValueDataChanged();
                            }
                        }
                    } else if (position == 3) {
                        Fragment currentFrgment = viewPagerAdapter.fragments[3];
                        if (currentFrgment != null && currentFrgment instanceof PlaylistFragment) {
                            ((PlaylistFragment) currentFrgment).playListAdapter.notifyDataSetChanged();
                            // The playlist tab is the only one that hides its empty text again
                            // once items are present, and it refreshes the adapter a second time
                            // in that case.
                            if (((PlaylistFragment) currentFrgment).volx != null) {
                                ((PlaylistFragment) currentFrgment).volx.notifyValueDataChanged();
                            }
                            if (((PlaylistFragment) currentFrgment).playListAdapter.getItemCount() == 0) {
                                ((PlaylistFragment) currentFrgment).setTextVisible();
                            } else {
                                ((PlaylistFragment) currentFrgment).playListAdapter.notifyDataSetChanged();
                                if (((PlaylistFragment) currentFrgment).volx != null) {
                                    ((PlaylistFragment) currentFrgment).volx.notifyValueDataChanged();
                                }
                                ((PlaylistFragment) currentFrgment).setTextInVisible();
                            }

                        }

                    }
                    // Collapsing the SearchView clears its query, and the search bar is swapped
                    // back for the toolbar on every page change.
                    edt_searchview.setIconified(true);
                    layout_toolbar.setVisibility(View.VISIBLE);
                    layout_search.setVisibility(View.GONE);
                    hideKeyboard(MainActivity.this);
                } catch (Exception e) {
                    Log.d(TAG, "onPageSelected: " + e);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab is fixed when search opens, so a later page change does not redirect the
                // filter to another tab.
                searchTab = viewpager.getCurrentItem();
                edt_searchview.setIconified(false);
                layout_toolbar.setVisibility(View.GONE);
                layout_search.setVisibility(View.VISIBLE);
            }
        });
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu has three items: background, rate and share. Unknown items return false
                // so the click is not consumed.
                PopupMenu popupMenu = new PopupMenu(MainActivity.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_background:
                                Intent intent_setting = new Intent(MainActivity.this, ChangeWallpaperActivity.class);
                                startActivity(intent_setting);
                                return true;
                            case R.id.menu_rate:
                                try {
                                    // The market scheme opens the store app. When no activity can
                                    // handle it, the web listing is opened instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                                return true;
                            case R.id.menu_share:
                                try {
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("text/plain");
                                    share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                    String shareMessage = "";
                                    // The shared text is the store listing address followed by two
                                    // newlines.
                                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + "com.pelnotra.sneha" + "\n\n";
                                    share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                                    startActivity(Intent.createChooser(share, "choose one"));
                                } catch (Exception e) {
                                }
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes search the same way a page change does: collapse, show the toolbar, hide
                // the keyboard.
                edt_searchview.setIconified(true);
                layout_toolbar.setVisibility(View.VISIBLE);
                layout_search.setVisibility(View.GONE);
                hideKeyboard(MainActivity.this);
            }
        });
        edt_searchview.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                layout_toolbar.setVisibility(View.VISIBLE);
                layout_search.setVisibility(View.GONE);
                hideKeyboard(MainActivity.this);
                // Returning true replaces SearchView's default close behaviour, which would
                // otherwise clear the text and collapse the view.
                return true;
            }
        });
        // Filters only the adapter of the tab the search was opened on. A null adapter is skipped
        // and exceptions are swallowed. Returning false leaves SearchView's own handling in place.
        edt_searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submits are not consumed. Filtering happens on every text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                try {
                    Log.d(TAG, "onTextChanged: " + s + "   " + viewpager.getCurrentItem());
                    // searchTab, not the current page, picks which fragment's adapter receives the
                    // query.
                    if (searchTab == 0) {
                        Fragment currentFrgment = viewPagerAdapter.fragments[0];
                        if (currentFrgment != null && currentFrgment instanceof SongsFragment) {
                            if (((SongsFragment) currentFrgment).songAdapter != null)
                                ((SongsFragment) currentFrgment).songAdapter.getFilter().filter(s);
                        }
                    } else if (searchTab == 1) {
                        Fragment currentFrgment = viewPagerAdapter.fragments[1];
                        if (currentFrgment != null && currentFrgment instanceof ArtistFragment) {
                            if (((ArtistFragment) currentFrgment).artistAdapter != null)
                                ((ArtistFragment) currentFrgment).artistAdapter.getFilter().filter(s);
                        }
                    } else if (searchTab == 2) {
                        Fragment currentFrgment = viewPagerAdapter.fragments[2];
                        if (currentFrgment != null && currentFrgment instanceof AlbumFragment) {
                            if (((AlbumFragment) currentFrgment).albumAdapter != null)
                                ((AlbumFragment) currentFrgment).albumAdapter.getFilter().filter(s);
                        }
                    } else if (searchTab == 3) {
                        Fragment currentFrgment = viewPagerAdapter.fragments[3];
                        if (currentFrgment != null && currentFrgment instanceof PlaylistFragment) {
                            if (((PlaylistFragment) currentFrgment).playListAdapter != null)
                                ((PlaylistFragment) currentFrgment).playListAdapter.getFilter().filter(s);
                        }
                    }

                } catch (Exception e) {

                }

                return false;
            }
        });
        // With no player yet, the next song is worked out from the saved last position: the last
        // index wraps to 0, otherwise it goes up by one, and entries flagged as ad rows are
        // skipped forward. For example, with 10 songs and a saved position of 9, the index becomes
        // 0. With a saved position of 1 and an ad row at 2, it becomes 3. The chosen index is
        // passed to the service as "pos".
        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService.mediaPlayer == null) {
                    musicService.mCurrentMusicIndex = PreferenceUtils.getlastPosition(getApplicationContext());
                    if (musicService.mCurrentMusicIndex == (Constant.songDataArrayList.size() - 1)) {
                        musicService.mCurrentMusicIndex = 0;
                    } else {
                        musicService.mCurrentMusicIndex++;
                    }
                    while (Constant.songDataArrayList.get(musicService.mCurrentMusicIndex).isAdsView() == 1) musicService.mCurrentMusicIndex++;
                    // The service is handed the scanned list before it starts, so it plays from
                    // the same list the index refers to.
                    musicService.songDataArrayList = Constant.songDataArrayList;
                    Intent intent_notofication = new Intent(getApplicationContext(), MyService.class);
                    intent_notofication.putExtra("pos", musicService.mCurrentMusicIndex);
                    getApplicationContext().startService(intent_notofication);
                    Log.d(TAG, "onClick: " + musicService.mCurrentMusicIndex);
                    updateUI(musicService.mCurrentMusicIndex);
                } else {
                    musicService.playNext();
                    musicService.songPlaying = true;
                    musicService.startNotification();
                }
            }
        });
        // With no player, the service is started at the saved last position. Otherwise the button
        // toggles between pause and resume, keeping songPlaying and the notification in step.
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService.mediaPlayer == null) {
                    musicService.songDataArrayList = Constant.songDataArrayList;
                    Intent intent_notofication = new Intent(getApplicationContext(), MyService.class);
                    intent_notofication.putExtra("pos", PreferenceUtils.getlastPosition(getApplicationContext()));
                    getApplicationContext().startService(intent_notofication);
                } else {

                    if (musicService.isPng()) {
                        Log.d(TAG, "pause song, notification");
                        musicService.songPlaying = false;
                        musicService.pausePlayer();
                        musicService.startNotification();
                    } else {
                        musicService.go();
                        musicService.songPlaying = true;
                        musicService.startNotification();
                        Log.d(TAG, "play song, notification");
                    }
                }
            }
        });
        // The mirror image of next: index 0 wraps to the last entry, otherwise it goes down by
        // one, and ad rows are skipped backward. For example, with a saved position of 3 and an ad
        // row at 2, it becomes 1.
        img_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicService.mediaPlayer == null) {
                    musicService.mCurrentMusicIndex = PreferenceUtils.getlastPosition(getApplicationContext());
                    if (musicService.mCurrentMusicIndex == 0) {
                        musicService.mCurrentMusicIndex = Constant.songDataArrayList.size() - 1;
                    } else {
                        musicService.mCurrentMusicIndex--;
                    }
                    while (Constant.songDataArrayList.get(musicService.mCurrentMusicIndex).isAdsView() == 1) musicService.mCurrentMusicIndex--;
                    musicService.songDataArrayList = Constant.songDataArrayList;
                    Intent intent_notofication = new Intent(getApplicationContext(), MyService.class);
                    intent_notofication.putExtra("pos", musicService.mCurrentMusicIndex);
                    getApplicationContext().startService(intent_notofication);
                    Log.d(TAG, "onClick: " + musicService.mCurrentMusicIndex);
                    updateUI(musicService.mCurrentMusicIndex);
                } else {
                    musicService.playPrev();
                    musicService.songPlaying = true;
                    musicService.startNotification();
                }
            }
        });
        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is handed over through setData before the activity starts. The started
                // activity is a different instance, one the system creates from the Intent.
                FullSongActivity fullSongActivity = new FullSongActivity();
                fullSongActivity.setData(Constant.songDataArrayList);
                Intent intent_notofication = new Intent(getApplicationContext(), FullSongActivity.class);
                startActivity(intent_notofication);


            }
        });

    }

    /**
     * Runs on the main thread once the song scan has filled Constant.songDataArrayList. It builds
     * the tabs, obtains the service, restores its index, schedules an ad check, shows the last
     * song in the bar and registers the receiver.
     */
    private void setAdapter() {
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewpager.setAdapter(viewPagerAdapter);
        tabs.setupWithViewPager(viewpager);
        // getting data from the application
        musicService = ((MyApplication) getApplication()).getServiceObject();
        // The exception is swallowed, so a null service from the application only leaves the index
        // unset here.
        try {
            musicService.mCurrentMusicIndex = PreferenceUtils.getlastPosition(getApplicationContext());
        } catch (Exception e) {

        }

        // One second later, an already-loaded interstitial is shown and Constant.isAdsLoaded is
        // set. Otherwise AdManager is asked to create one for later.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance();
                InterstitialAd mAd = AdManager.getAd();
                Log.d(TAG, "run: " + mAd.isLoaded());
                if (mAd.isLoaded()) {
                    Constant.isAdsLoaded = true;
                    mAd.show();
                } else {
                    AdManager.createAd(MainActivity.this);
                }
            }
        }, 1000);
        // Fills the bar with the last played song before anything plays.
        updateUI(PreferenceUtils.getlastPosition(getApplicationContext()));
        initReceiever();
    }

    public void checkPermission(String permission, int requestCode) {
        // The scan starts right away only when the storage, phone-state and record-audio checks
        // all pass. Otherwise it waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(MainActivity.this, permission) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            // The storage permission comes first and record-audio second in the array, matching
            // the indexes that onRequestPermissionsResult reads. All three share one request code.
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, requestCode);
        } else {
            getAllSongLists();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background can be changed from ChangeWallpaperActivity, so it is reapplied each time
        // this screen returns. The null check covers a resume before init has run.
        if (main_layout != null) {
            main_layout.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // Only the first two results, storage and record-audio, decide whether the scan
            // starts. The phone-state result is not consulted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                getAllSongLists();
            } else {
                Toast.makeText(MainActivity.this, "Storage Permission Denied", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Replaces the three shared lists with empty ones, may open the folder picker, and starts
     * three scanning threads. Only the song thread builds the tabs through setAdapter. The artist
     * and album threads just refresh their tab if it already exists.
     */
    private void getAllSongLists() {

         /*          initializing songs array list*/
        Constant.songDataArrayList = new ArrayList<>();
        Constant.albumDataArrayList = new ArrayList<>();
        Constant.artistDataArrayList = new ArrayList<>();
        Boolean bExternalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Boolean bExternalStorageIsRemovable = Environment.isExternalStorageRemovable();
        Log.d(TAG, "getAllImagesAlbum: " + bExternalStorageAvailable + "   " + bExternalStorageIsRemovable);
        if (bExternalStorageAvailable) {
            String sdcardPath = PreferenceUtils.getStringData(getApplicationContext(), Constant.SD_URI);
            // For getting access on SD card.
            if (sdcardPath.equals("")) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                startActivityForResult(intent, 300);
            }
        }
        // Taking all songs list
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAllSongs();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Builds the tabs only after the song list is complete, so the first page
                        // opens with its data.
                        setAdapter();

                    }
                });
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getArtist();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // If the song thread has not yet built viewPagerAdapter, the exception is
                        // swallowed and this refresh is skipped.
                        try {
                            Fragment currentFrgment = viewPagerAdapter.fragments[1];
                            if (currentFrgment != null && currentFrgment instanceof ArtistFragment) {
                                ((ArtistFragment) currentFrgment).artistAdapter.notifyDataSetChanged();
                                if (((ArtistFragment) currentFrgment).builder != null) {
                                    ((ArtistFragment) currentFrgment).builder.notifyValueDataChanged();
                                }
                                if (((ArtistFragment) currentFrgment).artistAdapter.getItemCount() == 0) {
                                    ((ArtistFragment) currentFrgment).setTextVisible();
                                } else {
                                    ((ArtistFragment) currentFrgment).setTextInVisible();
                                    ((ArtistFragment) currentFrgment).artistAdapter.notifyDataSetChanged();
                                    if (((ArtistFragment) currentFrgment).builder != null) {
                                        ((ArtistFragment) currentFrgment).builder.notifyValueDataChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAllAlbums();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same refresh as the artist thread, for the album tab at index 2.
                        try {
                            Fragment currentFrgment = viewPagerAdapter.fragments[2];
                            if (currentFrgment != null && currentFrgment instanceof AlbumFragment) {
                                ((AlbumFragment) currentFrgment).albumAdapter.notifyDataSetChanged();
                                if (((AlbumFragment) currentFrgment).builder != null) {
                                    ((AlbumFragment) currentFrgment).builder.notifyValueDataChanged();
                                }
                                if (((AlbumFragment) currentFrgment).albumAdapter.getItemCount() == 0) {
                                    ((AlbumFragment) currentFrgment).setTextVisible();
                                } else {
                                    ((AlbumFragment) currentFrgment).setTextInVisible();
                                    ((AlbumFragment) currentFrgment).albumAdapter.notifyDataSetChanged();
                                    if (((AlbumFragment) currentFrgment).builder != null) {
                                        ((AlbumFragment) currentFrgment).builder.notifyValueDataChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Runs on a background thread. It reads only rows flagged as music, sorted by title, and the
     * getString indexes follow the projection order. Rows whose file no longer exists on disk are
     * dropped.
     */
    public void getAllSongs() {
        String[] proj = {MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID};
        Cursor songCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        // With a null cursor, the list stays empty and no ad row is added.
        if (songCursor == null) {
            return;
        }

        while (songCursor.moveToNext()) {
            SongData songData = new SongData();
            songData.setSongArtistName(songCursor.getString(0));
            songData.setSongTitle(songCursor.getString(1));
            songData.setSongPath(songCursor.getString(2));
            songData.setSongDuration(songCursor.getString(3));
            songData.setSongAlbumName(songCursor.getString(4));
            songData.setSongSize(songCursor.getString(5));
            songData.setAlbumId(songCursor.getString(6));
            File file = new File(songData.getSongPath());
            if (file.exists()) {
                Constant.songDataArrayList.add(songData);
            }
        }
        songCursor.close();
        // Placeholder entry at position 2 for the ad row.
        if (Constant.songDataArrayList.size() > 2 && isNetworkConnected()) {
            SongData songData = new SongData();
            songData.setSongTitle("");
            songData.setAdsView(1);
            // For example, 5 songs and a connection give 6 entries, and the song that was at index
            // 2 moves to 3. The previous and next buttons skip entries whose isAdsView is 1.
            Constant.songDataArrayList.add(2, songData);
        }
    }

    private void loadBanner() {
        // Create a new ad_w_thumb view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adaptive_banner));

        // Replace ad_w_thumb container with new ad_w_thumb view.
        adContainerView = findViewById(R.id.ad_view_container);
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the width (less decorations) to use for the ad_w_thumb width.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        float density = outMetrics.density;

        float widthPixels = adContainerView.getWidth();
        if (widthPixels == 0) {
            widthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad_w_thumb size and return for setting on the ad_w_thumb view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds one AlbumData per MediaStore album and runs a second query per album through
     * getAlbumSongs. Songs are matched by album name, not by album id.
     */
    public void getAllAlbums() {
        String[] projection = new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS,};
        Cursor cursor = this.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            return;
        }
        int albumIdIndex = cursor.getColumnIndex(projection[0]);
        int albumNameIndex = cursor.getColumnIndex(projection[1]);
        int albumArtistIndex = cursor.getColumnIndex(projection[2]);
        int albumCoverIndex = cursor.getColumnIndex(projection[3]);
        int numberOfSongsIndex = cursor.getColumnIndex(projection[4]);

        // On an empty cursor, moveToFirst leaves it after the last row, so the loop below does not
        // run.
        cursor.moveToFirst();

        Constant.albumDataArrayList.clear();
        while (!cursor.isAfterLast()) {
            int albumId = cursor.getInt(albumIdIndex);
            String albumName = cursor.getString(albumNameIndex);
            String albumArtist = cursor.getString(albumArtistIndex);
            String albumCover = cursor.getString(albumCoverIndex);
            int numberOfSongs = cursor.getInt(numberOfSongsIndex);
            AlbumData data = new AlbumData();
            data.setAlbumId(String.valueOf(albumId));
            data.setAlbumName(albumName);
            data.setSongData(getAlbumSongs(albumName));
            // An album whose files are all missing on disk is left out.
            if (!data.getSongData().isEmpty()) {
                Constant.albumDataArrayList.add(data);
            }
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Returns the songs whose ALBUM column equals the name exactly, sorted by title, with missing
     * files dropped. The name is passed as a bound argument, so quotes in it need no escaping.
     * Returns an empty list when nothing matches or the query returns null.
     */
    public ArrayList<SongData> getAlbumSongs(String albumName) {
        ArrayList<SongData> songs = new ArrayList<>();
        String[] proj = {MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID};
        String selection = MediaStore.Audio.Media.ALBUM + "=?";
        String[] selectionArgs = {albumName};
        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, MediaStore.Audio.Media.TITLE);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SongData songData = new SongData();
                songData.setSongArtistName(cursor.getString(0));
                songData.setSongTitle(cursor.getString(1));
                songData.setSongPath(cursor.getString(2));
                songData.setSongDuration(cursor.getString(3));
                songData.setSongAlbumName(cursor.getString(4));
                songData.setSongSize(cursor.getString(5));
                songData.setAlbumId(cursor.getString(6));
                File file = new File(songData.getSongPath());
                if (file.exists()) {
                    songs.add(songData);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return songs;
    }

    /**
     * Same pattern as getAllAlbums, keyed by artist name and appending to the list that
     * getAllSongLists has just created.
     */
    public void getArtist() {
        String[] projection = {MediaStore.Audio.Artists._ID, MediaStore.Audio.ArtistColumns.ARTIST, MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS, MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS};
        Cursor cursor = this.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            return;
        }
        int artistIdIndex = cursor.getColumnIndex(projection[0]);
        int artistNameIndex = cursor.getColumnIndex(projection[1]);
        int numberOfAlbumsIndex = cursor.getColumnIndex(projection[2]);
        int numberOfTracksIndex = cursor.getColumnIndex(projection[3]);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int artistId = cursor.getInt(artistIdIndex);
            String artistName = cursor.getString(artistNameIndex);
            int numberOfAlbums = cursor.getInt(numberOfAlbumsIndex);
            int numberOfTracks = cursor.getInt(numberOfTracksIndex);
            ArtistData data = new ArtistData();
            data.setArtistId(String.valueOf(artistId));
            data.setArtistName(artistName);
            data.setSongData(getArtistSongs(artistName));
            // An artist whose files are all missing on disk is left out.
            if (!data.getSongData().isEmpty()) {
                Constant.artistDataArrayList.add(data);
            }
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Like getAlbumSongs, but matches the ARTIST column. Each matching row is turned into a
     * SongData and kept only when its file exists.
     */
    public ArrayList<SongData> getArtistSongs(String artistName) {
        ArrayList<SongData> songs = new ArrayList<>();
        String[] proj = {MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID};
        String selection = MediaStore.Audio.Media.ARTIST + "=?";
        String[] selectionArgs = {artistName};
        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, MediaStore.Audio.Media.TITLE);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SongData songData = new SongData();
                songData.setSongArtistName(cursor.getString(0));
                songData.setSongTitle(cursor.getString(1));
                songData.setSongPath(cursor.getString(2));
                songData.setSongDuration(cursor.getString(3));
                songData.setSongAlbumName(cursor.getString(4));
                songData.setSongSize(cursor.getString(5));
                songData.setAlbumId(cursor.getString(6));
                File file = new File(songData.getSongPath());
                if (file.exists()) {
                    songs.add(songData);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return songs;
    }

    /**
     * Finds the search bar's views and tints SearchView's inner text, close button and search
     * button white. Expanding the view and then clearing focus makes these inner views exist
     * without opening the keyboard.
     */
    private void initSearchLayout() {
        layout_search = findViewById(R.id.layout_search);
        img_back = findViewById(R.id.img_back);
        edt_searchview = findViewById(R.id.edt_searchview);
        img_close = findViewById(R.id.img_close);
        edt_searchview.setIconified(false);
        edt_searchview.clearFocus();
        // These are appcompat's own view ids inside SearchView, so the lookups depend on that
        // library's layout.
        EditText searchEditText = edt_searchview.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);
        ImageView closeButton = edt_searchview.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeButton.setColorFilter(getResources().getColor(R.color.white));
        ImageView searchbutton = edt_searchview.findViewById(androidx.appcompat.R.id.search_button);
        searchbutton.setColorFilter(getResources().getColor(R.color.white));
        // When the field gains focus, the keyboard is forced open.
        edt_searchview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
        hideKeyboard(MainActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 300 is the folder picker started in getAllSongLists. The tree address is
        // saved as a string under Constant.SD_URI.
        if (resultCode == RESULT_OK && requestCode == 300) {
            Uri treeUri = data.getData();
            if (treeUri != null) {
                PreferenceUtils.saveStringData(getApplicationContext(), Constant.SD_URI, treeUri.toString());
            }
            Log.d(TAG, "onActivityResult: " + treeUri.toString());

            int takeFlags = data.getFlags();
            // Keeps only the read and write grant bits from the returned flags. For example, read
            // plus persistable flags reduce to read alone, and that is what gets persisted.
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Persist access permissions.
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the progress loop and drops the receiver so neither touches this activity after it
        // is gone.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekBar);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateUIReciver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Until IS_RATE has been stored as true, back opens the rating dialog instead of leaving.
        // The dialog's "not now" closes the screen.
        if (!getIsRate(getApplicationContext(), "IS_RATE", false))
            openRate();
        else
            finish();
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Listens for the four player actions over LocalBroadcastManager, so only broadcasts sent
     * inside this app arrive. Play, next and previous carry the new index in "pos", which defaults
     * to 0, and switch the button to the pause icon. Pause switches it back to the play icon.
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
                Log.d(TAG, "onReceive:" + intent.getAction());
                if (intent.getAction() == "com.marothiatechs.customnotification.action.play" || intent.getAction() == "com.marothiatechs.customnotification.action.next" || intent.getAction() == "com.marothiatechs.customnotification.action.prev") {
                    int pos = intent.getIntExtra("pos", 0);
                    img_play.setImageResource(R.drawable.pause);
                    updateUI(pos);
                } else if (intent.getAction() == "com.marothiatechs.customnotification.action.pause") {
                    img_play.setImageResource(R.drawable.play);
                }
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(updateUIReciver, filter);
    }

    /**
     * Fills the bar for index pos. When the service holds a list, it uses that list and loads
     * album art by album id, with a placeholder on error. Otherwise it falls back to Constant's
     * list and the cover embedded in the file. The play icon changes only when a player exists.
     */
    private void updateUI(int pos) {
        try {
            // While musicService is null, the exception raised here is caught and the method
            // returns, so the fallback below only runs when the service exists but has no list.
            if (musicService.songDataArrayList != null) {
                // If the title already shown matches, ignoring case, nothing is reloaded. This
                // keeps the repeated broadcasts for the same song from restarting the image load.
                if (txt_song_name.getText().toString().equalsIgnoreCase(musicService.songDataArrayList.get(pos).getSongTitle()))
                    return;
                SongData songData = musicService.songDataArrayList.get(pos);
                Glide.with(getApplicationContext()).load("content://media/external/audio/albumart/" + songData.getAlbumId()).error(R.drawable.placeholder).into(img_song);
                txt_song_name.setText(songData.getSongTitle());
                txt_song_artist.setText(songData.getSongArtistName());
                if (MyService.mediaPlayer != null) {
                    if (MyService.songPlaying) {
                        img_play.setImageResource(R.drawable.pause);
                    } else {
                        img_play.setImageResource(R.drawable.play);
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            SongData songData = Constant.songDataArrayList.get(pos);

            byte[] img = MusicUtils.retrieveCover(songData.getSongPath());
            // Without an embedded cover, the image view keeps whatever it showed before.
            if (img != null)
                Glide.with(getApplicationContext()).asBitmap().load(img).into(img_song);
            txt_song_name.setText(songData.getSongTitle());
            txt_song_artist.setText(songData.getSongArtistName());
            if (MyService.mediaPlayer != null) {
                if (MyService.songPlaying) {
                    img_play.setImageResource(R.drawable.pause);
                } else {
                    img_play.setImageResource(R.drawable.play);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a non-cancelable rating dialog. A rating above 3 leads to the store; 3 or lower turns
     * the dialog into a feedback form. Rating through either path stores IS_RATE, so back stops
     * showing the dialog.
     */
    private void openRate() {
        // A one-element array, because the anonymous listeners below can only capture effectively
        // final locals but still need to write the rating.
        final float[] floatrating = {0.0f};
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.rating_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.popup_window_animation;
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg);
        final TextView notNow = dialog.findViewById(R.id.notNow1);
        notNow.setVisibility(View.VISIBLE);
        final EditText feedback = dialog.findViewById(R.id.feedback);
        feedback.setTextColor(resolveThemeColor(android.R.attr.textColorPrimary));
        feedback.setHintTextColor(resolveThemeColor(android.R.attr.textColorTertiary));
        final TextView title_txt = dialog.findViewById(R.id.title_txt);
        title_txt.setText("Like Gallery App ?");
        title_txt.setTextColor(resolveThemeColor(android.R.attr.textColorPrimary));
        notNow.setTextColor(resolveThemeColor(android.R.attr.textColorTertiary));
        final LinearLayout feedback_layout = dialog.findViewById(R.id.feedback_layout);
        final LinearLayout feeback_layout_submit = dialog.findViewById(R.id.feeback_layout_submit);
        final LinearLayout rate_submit_layout = dialog.findViewById(R.id.rate_submit_layout);
        final ImageView emoji = dialog.findViewById(R.id.emoji);
        final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingView, float rating, boolean fromUser) {
                Log.e(TAG, "onRatingChanged: rating" + rating);
                floatrating[0] = rating;
                // Only whole ratings from 1 to 5 change the emoji. Any other value leaves it as it
                // was.
                if (rating == 1) {
                    emoji.setImageResource(R.drawable.star1);
                } else if (rating == 2) {
                    emoji.setImageResource(R.drawable.star2);
                } else if (rating == 3) {
                    emoji.setImageResource(R.drawable.star3);
                } else if (rating == 4) {
                    emoji.setImageResource(R.drawable.star4);
                } else if (rating == 5) {
                    emoji.setImageResource(R.drawable.star5);
                }
                // Ratings of 3 or lower leave the layouts unchanged until the rate button is
                // pressed.
                if (rating > 3) {
                    feedback_layout.setVisibility(View.GONE);
                    rate_submit_layout.setVisibility(View.VISIBLE);
                    feeback_layout_submit.setVisibility(View.GONE);
                }
            }


        });
        TextView rateButton = dialog.findViewById(R.id.button);
        TextView msg1 = dialog.findViewById(R.id.msg1);
        TextView submit = dialog.findViewById(R.id.submit);
        TextView text_quote = dialog.findViewById(R.id.text_quote);

        rateButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Both outcomes need a connection. Offline, only a toast is shown and the dialog
                // stays open.
                if (isNetworkAvailable()) {
                    if (floatrating[0] > 3) {
                        showRateUsPlayStore();
                        setIsRate(getApplicationContext(), "IS_RATE", true);
                        dialog.dismiss();
                    } else {
                        msg1.setText(String.format(getResources().getString(R.string.feedback_txt), getResources().getString(R.string.app_name)));
                        title_txt.setText("Your opinion matters to us!");
                        msg1.setGravity(Gravity.CENTER);
                        title_txt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tools_theme));
                        submit.setVisibility(View.VISIBLE);
                        rate_submit_layout.setVisibility(View.GONE);
                        // The stars stay visible but locked, so the rating sent with the feedback
                        // cannot change.
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setClickable(false);
                        ratingBar.setEnabled(false);
                        feedback_layout.setVisibility(View.VISIBLE);
                        text_quote.setTextColor(resolveThemeColor(android.R.attr.textColorPrimary));
                        feeback_layout_submit.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please turn on Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog this way also closes the screen, completing the back press
                // that opened it.
                dialog.dismiss();

                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String feeddata = feedback.getText().toString();
                // Empty feedback is ignored and the dialog stays open.
                if (feeddata.length() != 0) {
                    feedbacksubmit(floatrating[0], feeddata);
                    setIsRate(getApplicationContext(), "IS_RATE", true);
                    // The dialog closes and the thank-you snackbar appears 200 ms after the
                    // request is started.
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Snackbar snackbar = Snackbar.make(main_layout, "Thank you for valuable Feedback", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
                            snackbar.show();

                        }
                    }, 200);
                }
            }
        });
        dialog.show();
    }

    /**
     * Reads a boolean from the "PrefsFileSetting" preferences, returning defValue when the key is
     * absent.
     */
    public static boolean getIsRate(Context context, String key, boolean defValue) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("PrefsFileSetting", Context.MODE_PRIVATE);
        prefs = context.getSharedPreferences("PrefsFileSetting", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    /**
     * commit writes the value synchronously before returning, so the flag is stored before the
     * dialog closes.
     */
    public static void setIsRate(Context context, String key, boolean value) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("PrefsFileSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        prefs = context.getSharedPreferences("PrefsFileSetting", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Turns a theme colour attribute into a colour by passing the reference id, or else the raw
     * data, to ContextCompat.getColor.
     */
    private int resolveThemeColor(@AttrRes int attr) {
        TypedValue typedValue = resolveThemeAttr(attr);
        // typedValue.resourceId is set to zero if it's not a reference; using 'typedValue.data' instead.
        int colorRes = typedValue.resourceId;
        int color = typedValue.data;
        colorRes = colorRes != 0 ? colorRes : color;
        return ContextCompat.getColor(this, colorRes);
    }

    private TypedValue resolveThemeAttr(@AttrRes int attr) {
        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so the TypedValue holds the final resolved value.
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue;
    }

    /**
     * Opens the store app through the market scheme. On any exception it opens the web listing
     * instead.
     */
    private void showRateUsPlayStore() {
        try {
            Uri uri = Uri.parse("market://details?id=com.pelnotra.sneha");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } catch (Exception e) {
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.pelnotra.sneha");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    /**
     * True as soon as any network reports CONNECTED. False when there is no ConnectivityManager or
     * no network info at all.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos != null) {

                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
            return false;
        }

    }

    /**
     * Builds a JSON object with package, star and the trimmed text, encrypts it with CryptLib
     * using the key from resources and a random IV, and posts it as text/plain to the feedback
     * address. The response goes to GetFeedbackUrl. If the JSON cannot be built, that is only
     * logged; if encryption fails, nothing is sent.
     */
    private void feedbacksubmit(float rating, String feeddata) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("id", "jk.apps.review");
        RequestParams params = new RequestParams();
        JSONObject rating_data = new JSONObject();
        try {
            rating_data.put("package", "com.pelnotra.sneha");
            rating_data.put("star", rating);
            rating_data.put("text", feeddata.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "feedbacksubmit: " + rating_data.toString());
        try {
            CryptLib _crypt = new CryptLib();
            String encreptedString = _crypt.encryptPlainTextWithRandomIV(rating_data.toString(), getResources().getString(R.string.encryption_key));
            ByteArrayEntity entity = new ByteArrayEntity(encreptedString.getBytes());
            Log.e(TAG, "feedbacksubmit: rating" + encreptedString);
            Log.e(TAG, "feedbacksubmit: rating" + _crypt.decryptCipherTextWithRandomIV(encreptedString, getResources().getString(R.string.encryption_key)));
            client.post(this, getResources().getString(R.string.feedback_url), entity, "text/plain", new GetFeedbackUrl(this));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Response handler for the feedback post. It shows a progress dialog while the request runs,
     * dismisses it on finish or success as long as the activity is not finishing, and closes the
     * activity on failure.
     */
    class GetFeedbackUrl extends DataAsyncHttpResponseHandler {
        ProgressDialog pd;
        Activity activity;

        public GetFeedbackUrl(MainActivity aActivity) {
            pd = new ProgressDialog(aActivity);
            activity = aActivity;
        }

        @Override
        public void onStart() {
            super.onStart();
            pd.setMessage("submiting");
            pd.show();
        }

        @Override
        public void onFinish() {
            // Checking isShowing and isFinishing avoids dismissing a dialog that is already gone
            // or whose window is being torn down.
            if (pd != null && pd.isShowing() && !activity.isFinishing())
                pd.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "onSuccess: responsedata" + new String(responseBody) + "code" + statusCode);
            if (pd != null && pd.isShowing() && !activity.isFinishing())
                pd.dismiss();

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Log.e(TAG, "onFailure: responsedata" + error.getMessage());
                // A failed submit closes the screen. IS_RATE was already stored before the
                // request, so the dialog will not come back.
                activity.finish();
            } catch (Exception e) {

            }

        }
    }
}
