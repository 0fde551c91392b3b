/*
 * Exercises the song lists under Robolectric: the main screen's tabs and the album, favourites,
 * queue and full-player screens. It checks row menus, playback on tap, and what a delete removes
 * from files, albums, artists, playlists and stored JSON. The static helpers at the end are shared
 * with PlaylistTest. tab selects a ViewPager page and returns its RecyclerView, and rows renders
 * an adapter as text. menu, pick, confirm and name drive the latest popup and dialog, and start or
 * open consume the started-activity queue to build the next screen. Each UI helper calls idle so
 * posted work runs before the next assert.
 */
package com.pelnotra.sneha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.pelnotra.sneha.activity.AlbumSongActivity;
import com.pelnotra.sneha.activity.FavAlbumSongActivity;
import com.pelnotra.sneha.activity.FullSongActivity;
import com.pelnotra.sneha.activity.MainActivity;
import com.pelnotra.sneha.activity.PlayingQueueActivity;
import com.pelnotra.sneha.adapter.ViewPagerAdapter;
import com.pelnotra.sneha.model.AlbumData;
import com.pelnotra.sneha.model.PlaylistData;
import com.pelnotra.sneha.model.SongData;
import com.pelnotra.sneha.musicservice.MyService;
import com.pelnotra.sneha.utils.Constant;
import com.pelnotra.sneha.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The song lists (Songs tab, Artists/Albums tiles, album, queue and full
 * player screens), their row menus and what a delete leaves behind. Helpers here serve PlaylistTest too.
 */
public class SongListTest extends AppHost {

    @Test
    public void songsTabRowMenuDeletesTheSongAfterConfirm() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        RecyclerView songs = tab(main, 0);

        // Row 1 is Bravo, the second song.
        menu(songs, 1);
        assertEquals("[Add to playlist, Set as ringtone, Song detail, Delete, Share]", popupTitles().toString());
        pick("Delete");
        confirm();
        // The delete finishes asynchronously, so the test waits for its success toast before
        // checking the file and rows.
        waitForDelete();

        assertFalse(file("Bravo").exists());
        // The ad row stays where it was, and only Bravo's row is gone.
        assertEquals("[Alpha - Ann, [ad], Charlie - Ann, Delta - Bob, Echo - Bob]", rows(songs).toString());
    }

    @Test
    public void rowMenuShowsDetailsSharesAndSetsRingtone() throws Exception {
        addLibrary();
        RecyclerView songs = tab(startMain().get(), 0);

        menu(songs, 0);
        pick("Song detail");
        Dialog details = ShadowDialog.getLatestDialog();
        // The detail dialog reuses ids: text holds the song, width the artist, height the time and
        // date the path.
        assertEquals("Song : Alpha", text(details, R.id.text));
        assertEquals("Artist : Ann", text(details, R.id.width));
        assertEquals("Time : 03:00", text(details, R.id.height));
        assertEquals("Path : " + file("Alpha").getAbsolutePath(), text(details, R.id.date));

        menu(songs, 0);
        pick("Share");
        assertSharedStream("Alpha.mp3");

        menu(songs, 0);
        pick("Set as ringtone");
        // The default ringtone URI is read back and queried in MediaStore to prove it points at
        // Alpha's row with IS_RINGTONE set to 1.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = app.getContentResolver().query(ringtone, new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Alpha.mp3", row.getString(0));
            assertEquals(1, row.getInt(1));
        }
        assertEquals("Ringtone set sucessfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void artistAndAlbumTilesOpenTheirSongs() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();

        row(tab(main, 1), 0).performClick();
        assertEquals("[Alpha - Ann, Bravo - Ann, [ad], Charlie - Ann]", rows(songList(open(AlbumSongActivity.class))).toString());

        // Albums tab row 2 is the album holding Delta and Echo.
        row(tab(main, 2), 2).performClick();
        assertEquals("[Delta - Bob, Echo - Bob]", rows(songList(open(AlbumSongActivity.class))).toString());
    }

    @Test
    public void songListScreensPlayTheTappedSongAndOpenTheFullPlayer() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        row(tab(main, 2), 0).performClick();
        AlbumSongActivity album = open(AlbumSongActivity.class);

        // Row 1 of the first album is Bravo. The service must report it as its current song and
        // the player must be playing.
        row(songList(album), 1).performClick();
        deliverServiceStarts();
        assertEquals("Bravo", service.songData.getSongTitle());
        assertTrue(MyService.mediaPlayer.isPlaying());
        FullSongActivity full = open(FullSongActivity.class);

        // The queue holds the album the song was played from, Alpha and Bravo.
        click(full, R.id.img_playing_queue);
        PlayingQueueActivity queue = open(PlayingQueueActivity.class);
        assertEquals("[Alpha - Ann, Bravo - Ann]", rows(songList(queue)).toString());
        row(songList(queue), 0).performClick();
        deliverServiceStarts();
        assertEquals("Alpha", service.songData.getSongTitle());
        open(FullSongActivity.class);
    }

    @Test
    public void fullPlayerMenuActsOnThePlayingSong() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        // Row 3 is Charlie, because the ad row takes position 2.
        row(tab(main, 0), 3).performClick();
        deliverServiceStarts();
        click(main, R.id.layout_play);
        FullSongActivity full = open(FullSongActivity.class);

        click(full, R.id.img_menu);
        assertEquals("[Delete, Share, Add to playlist, Set as ringtone, Visualizer, Song detail]", popupTitles().toString());
        pick("Song detail");
        assertEquals("Song : Charlie", text(ShadowDialog.getLatestDialog(), R.id.text));
        click(full, R.id.img_menu);
        pick("Share");
        assertSharedStream("Charlie.mp3");
        click(full, R.id.img_menu);
        pick("Set as ringtone");
        assertEquals("Ringtone set sucessfully", ShadowToast.getTextOfLatestToast());
        click(full, R.id.img_menu);
        pick("Add to playlist");
        pick("Create Playlist");
        name("Mix");
        // Constant.playlist is the in-memory playlist list, which the delete below must update
        // too.
        assertEquals("Charlie", Constant.playlist.get(0).getAllSong_data().get(0).getSongTitle());

        click(full, R.id.img_menu);
        pick("Delete");
        confirm();
        waitForDelete();
        deliverServiceStarts();
        // Charlie was playing, so its deletion moves playback on to Delta, the next song.
        assertEquals("the song that followed plays", "Delta", service.songData.getSongTitle());
        assertFalse(file("Charlie").exists());
        assertEquals("[Alpha - Ann, Bravo - Ann, [ad], Delta - Bob, Echo - Bob]", rows(tab(main, 0)).toString());
        // Charlie was Mix's only song, so Mix is dropped.
        assertTrue(Constant.playlist.isEmpty());
    }

    /**
     * Deleting drops the song from albums, artists and playlists, drops what it empties and saves
     * the playlists left, or "" when none is.
     */
    @Test
    public void deleteDropsEmptiedGroupsAndSavesThePlaylistsLeft() throws Exception {
        addLibrary();
        // Solo holds only Charlie, and Mix holds Charlie and Delta.
        savePlaylists(playlist("Solo", "Charlie"), playlist("Mix", "Charlie", "Delta"));
        MainActivity main = startMain().get();
        RecyclerView songs = tab(main, 0);

        // Deleting Charlie (row 3) drops the middle album, which held only Charlie, and the
        // emptied Solo. Mix keeps one song.
        deleteRow(songs, 3);
        assertEquals("[First, Third]", albumNames().toString());
        // Artist 0, Ann, is left with Alpha and Bravo.
        assertEquals(2, Constant.artistDataArrayList.get(0).getSongData().size());
        PlaylistData[] saved = new Gson().fromJson(PreferenceUtils.getSongData(app), PlaylistData[].class);
        assertEquals(1, saved.length);
        assertEquals("Mix", saved[0].getTitle());
        assertEquals("1", saved[0].getNoOfSongs());
        assertEquals("[Mix - 1 Songs]", rows(tab(main, 3)).toString());

        // Row 3 is now Delta. Its deletion empties Mix, so "" is stored. The next delete at row 3
        // takes Echo and empties the last album and artist Bob.
        deleteRow(songs, 3);
        assertEquals("", PreferenceUtils.getSongData(app));
        assertTrue(rows(tab(main, 3)).isEmpty());
        deleteRow(songs, 3);
        assertEquals("[First]", albumNames().toString());
        assertEquals(1, Constant.artistDataArrayList.size());
    }

    @Test
    public void reopeningAGroupShowsItsSongsWithOneAdRow() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        row(tab(main, 1), 0).performClick();
        // Closing and reopening the same group checks its list is not doubled and keeps a single
        // ad row.
        open(AlbumSongActivity.class).finish();

        row(tab(main, 1), 0).performClick();
        assertEquals("[Alpha - Ann, Bravo - Ann, [ad], Charlie - Ann]", rows(songList(open(AlbumSongActivity.class))).toString());
    }

    @Test
    public void aRecreatedGroupScreenKeepsOneAdRow() throws Exception {
        addLibrary();
        row(tab(startMain().get(), 1), 0).performClick();
        ActivityController<AlbumSongActivity> album = start(AlbumSongActivity.class);
        // Alpha is deleted before recreate, so the rebuilt screen must show the shorter list with
        // one ad row.
        deleteRow(songList(album.get()), 0);
        album.recreate();
        assertEquals("[Bravo - Ann, [ad], Charlie - Ann]", rows(songList(album.get())).toString());
    }

    /** After a process restart the system restores a group screen whose list was never set: it closes. */
    @Test
    public void aGroupScreenRestoredWithoutItsListCloses() throws Exception {
        // For each group screen, the static albumSongDataArrayList is set to null through
        // reflection, as it would be after a process restart. setup must then leave the screen
        // finishing.
        for (Class<? extends Activity> type : Arrays.asList(AlbumSongActivity.class, FavAlbumSongActivity.class)) {
            Field list = type.getDeclaredField("albumSongDataArrayList");
            list.setAccessible(true);
            list.set(null, null);
            assertTrue(Robolectric.buildActivity(type).setup().get().isFinishing());
        }
    }

    @Test
    public void aClosedSongsTabTakesNoMorePlayerBroadcasts() throws Exception {
        addLibrary();
        ActivityController<MainActivity> main = startMain();
        boolean[] refreshed = {false};
        // The observer records any full data change on the Songs tab adapter.
        tab(main.get(), 0).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        main.pause().stop().destroy();
        // sendBroadcastSync delivers at once, so any receiver the destroyed tab still held would
        // set the flag before the assert.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.marothiatechs.customnotification.action.pause"));
        assertFalse(refreshed[0]);
    }

    @Test
    public void playingQueueDeleteCleansUpLikeTheOtherLists() throws Exception {
        addLibrary();
        savePlaylists(playlist("Solo", "Charlie"));
        MainActivity main = startMain().get();
        row(tab(main, 0), 0).performClick();
        deliverServiceStarts();
        click(main, R.id.layout_play);
        click(open(FullSongActivity.class), R.id.img_playing_queue);
        PlayingQueueActivity queue = open(PlayingQueueActivity.class);

        // Queue position 3 is Charlie, past the ad row. Its delete must drop the middle album and
        // the emptied Solo, leaving "" stored.
        deleteRow(songList(queue), 3);
        assertFalse(file("Charlie").exists());
        assertEquals("[First, Third]", albumNames().toString());
        assertEquals("", PreferenceUtils.getSongData(app));
    }

    /**
     * Deleting the playing song plays the one that followed it in the list played: past its end
     * the first, over the ad row, and nothing when no song is left. The queue drops what it deletes.
     */
    @Test
    public void deletingThePlayingSongPlaysTheOneThatFollowedIt() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        row(tab(main, 1), 0).performClick();
        AlbumSongActivity album = open(AlbumSongActivity.class);
        // Row 3 of Ann's group is Charlie, the last song. Deleting it while it plays wraps round
        // to Alpha.
        row(songList(album), 3).performClick();
        deliverServiceStarts();
        deleteRow(songList(album), 3);
        deliverServiceStarts();
        assertEquals("Alpha", service.songData.getSongTitle());

        click(open(FullSongActivity.class), R.id.img_playing_queue);
        RecyclerView queue = songList(open(PlayingQueueActivity.class));
        // Deleting Bravo from the queue leaves Alpha and the ad row. Deleting Alpha leaves no
        // song, so no service start is queued.
        deleteRow(queue, 1);
        assertEquals("[Alpha - Ann, [ad]]", rows(queue).toString());
        deleteRow(queue, 0);
        assertEquals(null, shadowOf(app).getNextStartedService());

        RecyclerView songs = tab(main, 0);
        // Only Delta and Echo remain. Deleting the playing one at row 2 must pass the ad row or
        // the end and land on Delta.
        row(songs, 2).performClick();
        deliverServiceStarts();
        deleteRow(songs, 2);
        deliverServiceStarts();
        assertEquals("Delta", service.songData.getSongTitle());
    }

    // ---- helpers (PlaylistTest uses them too) ----

    static File file(String title) {
        // Songs live under the app's external Music directory. playlist uses the same path, so
        // stored entries match library songs.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Music"), title + ".mp3");
    }

    /** Selects the main screen's tab as the user does (from another tab if it is the one shown) and returns its list. */
    static RecyclerView tab(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // setCurrentItem on the page already shown does nothing. Moving to another page first
        // makes the switch happen as a user's would.
        if (pager.getCurrentItem() == index) {
            pager.setCurrentItem(index == 0 ? 1 : 0);
        }
        pager.setCurrentItem(index);
        idle();
        // Artists and Albums share one list id, so index must be 0 to 3.
        int[] ids = {R.id.song_recyclerview, R.id.artist_recyclerview, R.id.artist_recyclerview, R.id.playlist_recyclerview};
        // requireView throws if the fragment has no view yet.
        return ((ViewPagerAdapter) pager.getAdapter()).fragments[index].requireView().findViewById(ids[index]);
    }

    static RecyclerView songList(Activity activity) {
        return activity.findViewById(R.id.recyclerview_album_song);
    }

    /** Each row as "title - second line", an ad row as "[ad]". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView title = row.findViewById(R.id.txt_song_name);
            // Ad rows have no txt_song_name, so a null title marks an ad row.
            rows.add(title == null ? "[ad]" : title.getText() + " - " + ((TextView) row.findViewById(R.id.txt_song_artist)).getText());
        }
        return rows;
    }

    static void menu(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.img_menu).performClick();
        idle();
    }

    static List<String> popupTitles() {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }

    /** Taps the item of that title in the latest popup menu. */
    static void pick(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (title.contentEquals(popup.getMenu().getItem(i).getTitle())) {
                // The listener is called directly with the matching item, then idle runs what it
                // posted.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                idle();
                return;
            }
        }
        // The failure lists the titles on offer.
        fail("no menu item " + title + " in " + popupTitles());
    }

    /** Presses the positive button of the latest alert dialog. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both framework and AppCompat alert dialogs; any other dialog type fails the
        // cast.
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        button.performClick();
        idle();
    }

    /** Types a name in the latest playlist-name dialog and presses save. */
    static void name(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_playlist_name)).setText(name);
        // btn_save submits whatever text was just set, empty included.
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
    }

    static String text(Dialog dialog, int id) {
        return String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    /** Builds the next started activity of that class, skipping the other intents started meanwhile. */
    static <T extends Activity> T open(Class<T> type) {
        return start(type).get();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type) {
        Intent intent;
        // Intents for other classes are consumed on the way, so a later open cannot find them.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
                idle();
                return activity;
            }
        }
        // Reached when the started-activity queue runs out with no match.
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    static void waitForDelete() throws Exception {
        // The toast is reset after the match, so the next waitForDelete cannot pass on a stale
        // toast.
        waitFor(() -> "Delete sucessfully".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    static void deleteRow(RecyclerView list, int position) throws Exception {
        menu(list, position);
        pick("Delete");
        confirm();
        waitForDelete();
    }

    static void assertSharedStream(String fileName) {
        Intent chooser;
        // Skips activities started before the share chooser. It expects a chooser to have been
        // started.
        do {
            chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        // The shared stream must be a content URI from the app's provider authority, ending in the
        // song's file name.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.pelnotra.sneha.provider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/" + fileName));
    }

    static List<String> albumNames() {
        List<String> names = new ArrayList<>();
        for (AlbumData album : Constant.albumDataArrayList) {
            names.add(album.getAlbumName());
        }
        return names;
    }

    /** A saved playlist as the app stores it, of songs from addLibrary. */
    static PlaylistData playlist(String title, String... songs) {
        ArrayList<SongData> list = new ArrayList<>();
        for (String song : songs) {
            SongData data = new SongData();
            data.setSongTitle(song);
            // Titles before "D" belong to Ann and the rest to Bob. For example, "Charlie" compares
            // below "D" and "Delta" above it.
            data.setSongArtistName(song.compareTo("D") < 0 ? "Ann" : "Bob");
            data.setSongPath(file(song).getAbsolutePath());
            list.add(data);
        }
        PlaylistData playlist = new PlaylistData();
        playlist.setTitle(title);
        playlist.setAllSong_data(list);
        // The count is stored as text, as the app stores it.
        playlist.setNoOfSongs(String.valueOf(list.size()));
        return playlist;
    }

    static void savePlaylists(PlaylistData... playlists) {
        // The playlists are stored as one Gson JSON array, the form getSongData returns.
        PreferenceUtils.setSongData(RuntimeEnvironment.getApplication(), new Gson().toJson(playlists));
    }
}
