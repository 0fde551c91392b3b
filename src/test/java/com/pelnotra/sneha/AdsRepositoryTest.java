/*
 * Checks that ads show at app start, in the Songs list, as an interstitial that is requested again
 * and in the full player. Checks that a scan with no network adds no ad rows. Checks that
 * MusicRepository keeps its playback state across a fresh instance and resets it when cleared.
 * Each test builds on AppHost, which clears the static state first, and private fields are reached
 * by reflection through the field helper.
 */
package com.pelnotra.sneha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelnotra.sneha.activity.FullSongActivity;
import com.pelnotra.sneha.activity.MainActivity;
import com.pelnotra.sneha.activity.MyApplication;
import com.pelnotra.sneha.model.SongData;
import com.pelnotra.sneha.musicservice.MusicRepository;
import com.pelnotra.sneha.utils.AdManager;
import com.pelnotra.sneha.utils.AppOpenManager;
import com.pelnotra.sneha.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Ads on the plain ads stand-in, and MusicRepository.
 */
public class AdsRepositoryTest extends AppHost {

    @Test
    public void adsAppearAtStartPlayerSongsTabAndInterstitial() throws Exception {
        addLibrary();
        MainActivity activity = startMain().get();
        // appOpenManager is private on MyApplication, so it is read by reflection from the running
        // application.
        AppOpenManager appOpen = (AppOpenManager) field(MyApplication.class, "appOpenManager").get(app);
        assertNotNull(appOpen);
        assertNotNull("app-open ad requested when the screen started", appOpenAd(appOpen));

        // Creating the singleton, which AppHost sets back to null before each test, makes getAd
        // return an interstitial at once.
        AdManager.getInstance();
        InterstitialAd first = AdManager.getAd();
        assertNotNull(first);
        // One second of main-looper time runs the renewed request for the interstitial that never
        // loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(AdManager.getAd());
        assertNotSame("an unloaded interstitial is requested again", first, AdManager.getAd());

        RecyclerView songs = activity.findViewById(R.id.song_recyclerview);
        // Adapter position 2 is expected to be an ad row whose container holds an AdView; row lays
        // the list out before looking it up.
        FrameLayout adRow = row(songs, 2).findViewById(R.id.ad_view_container);
        assertTrue(adRow.getChildAt(0) instanceof AdView);

        click(activity, R.id.layout_play);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Other activities may have been started first, so intents are taken in order until one
        // names FullSongActivity; an intent without a component counts as no match.
        while (intent != null && !FullSongActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        FullSongActivity player = Robolectric.buildActivity(FullSongActivity.class, intent).setup().get();
        FrameLayout banner = player.findViewById(R.id.ad_view_container);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void offlineScanAddsNoAdRow() throws Exception {
        addLibrary();
        // With no active network info, the scan runs as if the device were offline.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        startMain();
        // Exactly the five addLibrary songs, with no extra entry and no row flagged as an ad.
        assertEquals(5, Constant.songDataArrayList.size());
        for (SongData song : Constant.songDataArrayList) {
            assertEquals(0, song.isAdsView());
        }
    }

    @Test
    public void musicRepositoryPersistsAndClearsPlaybackState() throws Exception {
        MusicRepository repository = MusicRepository.getInstance(app);
        repository.setAllMusicsList(songs("Alpha", "Bravo", "Charlie"));
        repository.setCurrentMusicsList(songs("Bravo"));
        repository.setCurrentMusicIndex(2);
        repository.setCurrentAlbumName("First");
        repository.setCurrentArtistName("Ann");
        repository.setShuffleState(true);
        repository.setRepeatState(true);
        repository.setServiceBound(true);
        repository.setPlayPauseSate("pause");

        // Dropping the singleton forces getInstance to build a new repository, so the checks below
        // pass only if the values outlived the old object.
        field(MusicRepository.class, "sInstance").set(null, null);
        MusicRepository restored = MusicRepository.getInstance(app);
        assertNotSame(repository, restored);
        assertEquals("[Alpha, Bravo, Charlie]", titles(restored.getAllMusicsList()));
        assertEquals("/music/Alpha.mp3", restored.getAllMusicsList().get(0).getSongPath());
        assertEquals("[Bravo]", titles(restored.getCurrentMusicsList()));
        assertEquals(2, restored.getCurrentMusicIndex());
        assertEquals("First", restored.getCurrentAlbumName());
        assertEquals("Ann", restored.getCurrentArtistName());
        assertTrue(restored.getShuffleState());
        assertTrue(restored.getRepeatState());
        assertTrue(restored.getServiceBound());
        assertEquals("pause", restored.getPlayPauseSate());

        // Clearing keeps the full song list but puts every other value back to its default: a null
        // list, index -1, empty names, false flags and play.
        restored.clearCashedAllMusicsList();
        assertEquals("[Alpha, Bravo, Charlie]", titles(restored.getAllMusicsList()));
        assertNull(restored.getCurrentMusicsList());
        assertEquals(-1, restored.getCurrentMusicIndex());
        assertEquals("", restored.getCurrentAlbumName());
        assertEquals("", restored.getCurrentArtistName());
        assertFalse(restored.getShuffleState());
        assertFalse(restored.getRepeatState());
        assertFalse(restored.getServiceBound());
        assertEquals("play", restored.getPlayPauseSate());
    }

    /**
     * Each title gets the path /music/<title>.mp3; for example, Bravo gives /music/Bravo.mp3.
     */
    private static ArrayList<SongData> songs(String... titles) {
        ArrayList<SongData> list = new ArrayList<>();
        for (String title : titles) {
            SongData song = new SongData();
            song.setSongTitle(title);
            song.setSongPath("/music/" + title + ".mp3");
            list.add(song);
        }
        return list;
    }

    /**
     * Renders the titles in List.toString form, so three songs read as [Alpha, Bravo, Charlie].
     */
    private static String titles(ArrayList<SongData> list) {
        ArrayList<String> titles = new ArrayList<>();
        for (SongData song : list) {
            titles.add(song.getSongTitle());
        }
        return titles.toString();
    }

    private static InterstitialAd appOpenAd(AppOpenManager manager) throws Exception {
        return (InterstitialAd) field(AppOpenManager.class, "appOpenAd").get(manager);
    }

    /**
     * getDeclaredField finds only fields declared by owner itself, so owner must be the class that
     * declares name.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
