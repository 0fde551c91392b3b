/*
 * Base for the app's Robolectric tests. Before each test it clears the app's static state,
 * registers MediaStoreStandIn as the media provider, grants permissions and creates the service
 * object the application binds to. Helpers then fill the media library, start the launcher screen
 * and wait for its background scan, hand queued start intents to that service, and lay out list
 * rows for reading or clicking. Main-looper work runs only when a helper idles it.
 */
package com.pelnotra.sneha;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.sneha.activity.MainActivity;
import com.pelnotra.sneha.model.SongData;
import com.pelnotra.sneha.musicservice.MyService;
import com.pelnotra.sneha.utils.Constant;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.function.Function;

import host.media.MediaStoreStandIn;

/**
 * The host's part of a run: the media store stand-in, granted permissions, MyService (bound by
 * HostApplication as MyApplication asks) created and fed the intents the app starts it with, and
 * the app's static state cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected Application app;
    /**
     * The same MyService object the application is bound to, so tests can call its start handling
     * directly.
     */
    protected MyService service;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics are cleared before the provider and the service are set up, so nothing from a
        // previous test reaches them.
        resetStatics();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        // create runs onCreate on that existing MyService object, with no start intent.
        service = ServiceController.of(HostApplication.service, null).create().get();
        // Robolectric records MyApplication's bind as a start; the system starts nothing for it.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Lists become empty, flags and numbers return to their defaults, and private singletons
     * become null so the next getInstance builds a fresh one.
     */
    private static void resetStatics() throws Exception {
        MyService.mediaPlayer = null;
        MyService.songPlaying = false;
        Constant.songDataArrayList = new ArrayList<>();
        Constant.albumDataArrayList = new ArrayList<>();
        Constant.artistDataArrayList = new ArrayList<>();
        Constant.playlist = new ArrayList<>();
        Constant.isShuffleOn = false;
        Constant.isRepeateOn = false;
        Constant.isDeleteFile = false;
        Constant.isAdsLoaded = false;
        Constant.visualizerType = 0;
        Constant.audioSessionId = 0;
        Constant.context = null;
        setStatic("com.pelnotra.sneha.utils.Function", "playlist", new ArrayList<>());
        setStatic("com.pelnotra.sneha.utils.AdManager", "singleton", null);
        setStatic("com.pelnotra.sneha.musicservice.MusicRepository", "sInstance", null);
        // LocalBroadcastManager's singleton keeps the context it was made with, so it is dropped
        // for the new application.
        setStatic("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null);
    }

    /**
     * This works only for a static field, because the target object is null; an unknown class or
     * field throws.
     */
    private static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A song file on disk, in the media store, and playable by the shadow player.
     */
    protected File addSong(String title, String artist, String album, int durationMs) throws IOException {
        File file = new File(app.getExternalFilesDir("Music"), title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Registers the duration the shadow player reports for this path; the 0 is its preparation
        // delay, so the track prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /**
     * Five songs: Alpha, Bravo, Charlie, Delta, Echo by two artists on three albums.
     */
    protected void addLibrary() throws IOException {
        // Ann has three songs on the albums First and Second and Bob has two on Third, so a scan
        // should give two artists and three albums.
        addSong("Alpha", "Ann", "First", 180000);
        addSong("Bravo", "Ann", "First", 200000);
        addSong("Charlie", "Ann", "Second", 150000);
        addSong("Delta", "Bob", "Third", 210000);
        addSong("Echo", "Bob", "Third", 190000);
    }

    /**
     * Starts the launcher screen and waits until its scan threads have filled every tab.
     */
    protected ActivityController<MainActivity> startMain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Ready when the Songs list has an adapter and there are as many albums and artists as
        // there are distinct ones among the scanned songs, which is 3 and 2 for addLibrary.
        waitFor(() -> {
            RecyclerView songs = activity.findViewById(R.id.song_recyclerview);
            return songs != null && songs.getAdapter() != null
                    && Constant.albumDataArrayList.size() == count(SongData::getSongAlbumName)
                    && Constant.artistDataArrayList.size() == count(SongData::getSongArtistName);
        });
        // A short pause and one more idle let the scan threads post their last results to the main
        // thread.
        Thread.sleep(50);
        idle();
        return controller;
    }

    /** How many albums (or artists) the scanned songs have. */
    private static long count(Function<SongData, String> group) {
        // Ad rows (isAdsView 1) are left out so that they add no album or artist.
        return Constant.songDataArrayList.stream().filter(song -> song.isAdsView() != 1).map(group).distinct().count();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 checks 10 ms apart, about five seconds in all, idling the main looper before
        // each check and once more on success.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                idle();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Delivers each start intent the app sent to MyService, as the system would, and runs the
     * player's callbacks.
     */
    protected void deliverServiceStarts() {
        Intent intent;
        // Drains every queued start: those for other services are dropped, and each MyService one
        // is passed on with flags 0 and start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (MyService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
        idle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /**
     * Lays the list out and returns its row at that adapter position.
     */
    protected static View row(RecyclerView recyclerView, int position) {
        // An exact 1080 by 4000 size lays out enough rows for the positions the tests use; a
        // position that is not laid out gives no view holder and a NullPointerException.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }
}
