/*
 * Tests MainActivity as a user meets it: the four tabs filled from the scanned library, per-tab
 * search, the mini player and the folder picker it launches on start. tabView, tabList and rows
 * reach into the ViewPager adapter's fragments and turn a tab's list into its shown titles, so
 * each assertion compares one readable string. Preferences set before the screen starts decide
 * what it shows, such as the saved last position picking the mini player's song. Tests that play a
 * song go through the inherited service and its static MediaPlayer, so each click is followed by
 * delivering the started service or idling the main looper.
 */
package com.pelnotra.sneha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnotra.sneha.activity.AlbumSongActivity;
import com.pelnotra.sneha.activity.FullSongActivity;
import com.pelnotra.sneha.activity.MainActivity;
import com.pelnotra.sneha.adapter.ViewPagerAdapter;
import com.pelnotra.sneha.musicservice.MyService;
import com.pelnotra.sneha.utils.Constant;
import com.pelnotra.sneha.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.media.MediaStoreStandIn;

public class MainScreenTest extends AppHost {
    /**
     * Indexes into the adapter's fragments array and the ViewPager's items; tabList and rows also
     * use them to pick a view id.
     */
    private static final int SONGS = 0, ARTISTS = 1, ALBUMS = 2, PLAYLISTS = 3;

    /**
     * Fragment.getView() is null until the fragment has made its view, so this only works once the
     * tabs are built.
     */
    private static View tabView(MainActivity activity, int tab) {
        return ((ViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()).fragments[tab].getView();
    }

    private static RecyclerView tabList(MainActivity activity, int tab) {
        // Indexed by tab; Albums looks up the same id as Artists, which still finds the album list
        // because the search is scoped to that tab's own view.
        int[] lists = {R.id.song_recyclerview, R.id.artist_recyclerview, R.id.artist_recyclerview, R.id.playlist_recyclerview};
        return tabView(activity, tab).findViewById(lists[tab]);
    }

    private static List<String> rows(MainActivity activity, int tab) {
        RecyclerView list = tabList(activity, tab);
        // Artists and Albums rows show their title in txt_artist_name; Songs and Playlists rows
        // use txt_song_name.
        int titleId = tab == ARTISTS || tab == ALBUMS ? R.id.txt_artist_name : R.id.txt_song_name;
        List<String> titles = new ArrayList<>();
        // Loops over the adapter's item count rather than the attached children, so every position
        // is read through row(list, i).
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(list, i).findViewById(titleId);
            // A row without the title view is written as "[ad]", which makes the ad row's position
            // part of the expected text, e.g. [Alpha, Bravo, [ad], Charlie, Delta, Echo].
            titles.add(title == null ? "[ad]" : title.getText().toString());
        }
        return titles;
    }

    /**
     * A text of the mini player (the song rows reuse its ids).
     */
    private static String miniPlayer(Activity activity, int id) {
        // Searches inside layout_play first; song rows reuse txt_song_name and txt_song_artist, so
        // a lookup on the whole activity could return a row's text instead.
        return ((TextView) activity.findViewById(R.id.layout_play).findViewById(id)).getText().toString();
    }

    private void search(MainActivity activity, int tab, String query) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Lets the page change settle before the search icon is clicked, so the query applies to
        // the tab just shown and leaves the other tabs as they were.
        idle();
        click(activity, R.id.img_search);
        ((SearchView) activity.findViewById(R.id.edt_searchview)).setQuery(query, false);
        Thread.sleep(100);
        idle();
    }

    @Test
    public void startScansTheLibraryIntoTheTabsAndKeepsTheChosenFolder() throws Exception {
        // A song whose file is deleted after being added must not appear: the expected Songs tab
        // has no Zulu.
        addLibrary();
        File gone = addSong("Zulu", "Zed", "Last", 100000);
        assertTrue(gone.delete());
        // Position 3 counts the ad row at 2, so the mini player should show Charlie by Ann.
        PreferenceUtils.setlastPosition(app, 3);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        MainActivity activity = startMain().get();

        assertEquals("[Alpha, Bravo, [ad], Charlie, Delta, Echo]", rows(activity, SONGS).toString());
        assertEquals("[Ann, Bob]", rows(activity, ARTISTS).toString());
        assertEquals("[First, Second, Third]", rows(activity, ALBUMS).toString());
        // No playlists were added, so the Playlists tab shows its empty-state text.
        assertEquals(View.VISIBLE, tabView(activity, PLAYLISTS).findViewById(R.id.txt_no_data).getVisibility());
        assertEquals("Charlie", miniPlayer(activity, R.id.txt_song_name));
        assertEquals("Ann", miniPlayer(activity, R.id.txt_song_artist));

        // Starting the screen asks for a document tree; returning RESULT_OK with a tree uri must
        // store that uri's string under Constant.SD_URI.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), PreferenceUtils.getStringData(app, Constant.SD_URI));
    }

    /** The media store, keeping each cursor it hands out. */
    public static class KeptCursors extends MediaStoreStandIn {
        /**
         * Static, so it outlives one test and is cleared at its start; the synchronized list
         * guards adds from whichever thread queries the provider.
         */
        static final List<Cursor> given = Collections.synchronizedList(new ArrayList<>());

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Delegates unchanged so the library reads as usual; only the returned cursor is
            // recorded.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            given.add(cursor);
            return cursor;
        }
    }

    @Test
    public void theScanClosesEveryCursorItOpens() throws Exception {
        KeptCursors.given.clear();
        // Registers KeptCursors under the "media" authority, so the app's MediaStore queries
        // during the scan go through it.
        Robolectric.setupContentProvider(KeptCursors.class, "media");
        addLibrary();
        startMain();

        // Without this, an empty list would let the loop below pass with nothing checked.
        assertFalse(KeptCursors.given.isEmpty());
        for (Cursor cursor : KeptCursors.given) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void aDestroyedScreenNoLongerFollowsThePlayer() throws Exception {
        addLibrary();
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        // Starts Bravo (row 1) so the service and the screen's progress updates are running before
        // the screen is destroyed.
        row(tabList(activity, SONGS), 1).findViewById(R.id.main_layout).performClick();
        deliverServiceStarts();
        controller.pause().stop().destroy();
        ProgressBar progress = activity.findViewById(R.id.song_pregressbar);
        // Progress is read after destroy; 3 s of looper time would move it if anything still
        // updated this bar.
        int shown = progress.getProgress();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        service.playNext();
        idle();
        // playNext has moved the service to Charlie, yet the destroyed screen still shows Bravo.
        assertEquals("Bravo", miniPlayer(activity, R.id.txt_song_name));
        assertEquals(shown, progress.getProgress());
    }

    @Test
    public void permissionsAreAskedFirstAndAnEmptyLibraryShowsNoSongs() throws Exception {
        // With one permission denied, start requests all three and builds no tabs, so the adapter
        // stays null.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("[android.permission.WRITE_EXTERNAL_STORAGE, android.permission.RECORD_AUDIO, android.permission.READ_PHONE_STATE]",
                java.util.Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(null, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        int granted = PackageManager.PERMISSION_GRANTED;
        // Answers the last request with its own code and permission list, all three granted.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[]{granted, granted, granted});
        // Polls because the adapter is set only once loading the library has finished.
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter() != null);

        TextView noSongs = tabView(activity, SONGS).findViewById(R.id.txt_no_data);
        // No library was added, so the Songs tab shows "No Songs".
        assertEquals(View.VISIBLE, noSongs.getVisibility());
        assertEquals("No Songs", noSongs.getText().toString());
    }

    @Test
    public void searchNarrowsTheShownTabAndClearingRestoresIt() throws Exception {
        addLibrary();
        MainActivity activity = startMain().get();

        // Matching ignores case: "BR" keeps Bravo, "bo" keeps Bob.
        search(activity, SONGS, "BR");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search).getVisibility());
        assertEquals("[Bravo]", rows(activity, SONGS).toString());
        search(activity, ARTISTS, "bo");
        assertEquals("[Bob]", rows(activity, ARTISTS).toString());
        // Searching Artists does not filter Songs: each tab keeps its own filter.
        assertEquals("the search left on Songs", "[Alpha, Bravo, [ad], Charlie, Delta, Echo]", rows(activity, SONGS).toString());
        // An empty query restores the full list.
        search(activity, ARTISTS, "");
        assertEquals("[Ann, Bob]", rows(activity, ARTISTS).toString());
    }

    @Test
    public void aFilteredRowOpensTheSongOrGroupShownThere() throws Exception {
        addLibrary();
        MainActivity activity = startMain().get();

        search(activity, SONGS, "ch");
        // Row 0 of the filtered list is Charlie; playing it saves 3, its index in the full list
        // with the ad row, not its filtered index 0.
        row(tabList(activity, SONGS), 0).findViewById(R.id.main_layout).performClick();
        deliverServiceStarts();
        assertEquals("Charlie", service.songData.getSongTitle());
        assertEquals(3, PreferenceUtils.getlastPosition(app));

        search(activity, ALBUMS, "THIRD");
        // Row 0 after "THIRD" is the album Third; its screen lists two songs, the first being
        // Delta.
        row(tabList(activity, ALBUMS), 0).findViewById(R.id.main_cardview).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        AlbumSongActivity albumSongs = Robolectric.buildActivity(AlbumSongActivity.class, opened).setup().get();
        RecyclerView list = albumSongs.findViewById(R.id.recyclerview_album_song);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Delta", ((TextView) row(list, 0).findViewById(R.id.txt_song_name)).getText().toString());
    }

    @Test
    public void miniPlayerStartsTheServiceAtTheWrappedPositionUntilAPlayerExists() throws Exception {
        addLibrary();
        PreferenceUtils.setlastPosition(app, 5);
        MainActivity activity = startMain().get();

        // With no song played yet, each button starts the service with a "pos" extra: next from 5
        // wraps to 0, previous from 0 wraps to 5, next from 1 skips the ad row at 2 to reach 3,
        // previous from 3 goes back to 1, and play uses the saved 0.
        click(activity, R.id.img_next);
        assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra("pos", -1));
        PreferenceUtils.setlastPosition(app, 0);
        click(activity, R.id.img_previous);
        assertEquals(5, shadowOf(app).getNextStartedService().getIntExtra("pos", -1));
        PreferenceUtils.setlastPosition(app, 1);
        click(activity, R.id.img_next);
        assertEquals("the ad row is stepped over", 3, shadowOf(app).getNextStartedService().getIntExtra("pos", -1));
        PreferenceUtils.setlastPosition(app, 3);
        click(activity, R.id.img_previous);
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("pos", -1));
        PreferenceUtils.setlastPosition(app, 0);
        click(activity, R.id.img_play);
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(0, play.getIntExtra("pos", -1));

        // The started service is handed the play intent by hand, which makes a player exist, so
        // the later buttons act on it directly.
        service.onStartCommand(play, 0, 1);
        idle();
        assertTrue(MyService.mediaPlayer.isPlaying());
        assertEquals("Alpha", miniPlayer(activity, R.id.txt_song_name));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ProgressBar progress = activity.findViewById(R.id.song_pregressbar);
        // After 3 s of looper time the bar, 180 steps long, has moved at least 2 steps.
        assertEquals(180, progress.getMax());
        assertTrue(progress.getProgress() >= 2);
        // Now that a player exists, play pauses it and next moves straight to Bravo instead of
        // starting the service.
        click(activity, R.id.img_play);
        assertFalse(MyService.mediaPlayer.isPlaying());
        click(activity, R.id.img_next);
        assertEquals("Bravo", miniPlayer(activity, R.id.txt_song_name));

        // Tapping the mini player opens FullSongActivity.
        click(activity, R.id.layout_play);
        assertEquals(FullSongActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
