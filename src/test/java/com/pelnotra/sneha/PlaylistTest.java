/*
 * Drives the main screen's Playlists tab and the screens it opens under Robolectric, using
 * SongListTest's static helpers to open row menus, pick popup items, confirm dialogs and type
 * playlist names. Each test builds the library with addLibrary. Favourites are stored through
 * PreferenceUtils, and playlists as Gson JSON through savePlaylists, before the main screen
 * starts. Asserts read the rows as text and the JSON that PreferenceUtils.getSongData returns. The
 * restart helper destroys the running MainActivity and starts a new one, so a tab read after it
 * can only show what was stored.
 */
package com.pelnotra.sneha;

import static com.pelnotra.sneha.SongListTest.confirm;
import static com.pelnotra.sneha.SongListTest.file;
import static com.pelnotra.sneha.SongListTest.menu;
import static com.pelnotra.sneha.SongListTest.name;
import static com.pelnotra.sneha.SongListTest.open;
import static com.pelnotra.sneha.SongListTest.pick;
import static com.pelnotra.sneha.SongListTest.playlist;
import static com.pelnotra.sneha.SongListTest.popupTitles;
import static com.pelnotra.sneha.SongListTest.rows;
import static com.pelnotra.sneha.SongListTest.savePlaylists;
import static com.pelnotra.sneha.SongListTest.songList;
import static com.pelnotra.sneha.SongListTest.start;
import static com.pelnotra.sneha.SongListTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnotra.sneha.activity.AlbumSongActivity;
import com.pelnotra.sneha.activity.FavAlbumSongActivity;
import com.pelnotra.sneha.activity.FullSongActivity;
import com.pelnotra.sneha.activity.MainActivity;
import com.pelnotra.sneha.adapter.ViewPagerAdapter;
import com.pelnotra.sneha.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Playlists tab, creating and filling playlists, the full player's favourite button, and the
 * rules that playlists keep (names, each song once, count as text, saved across restarts).
 */
public class PlaylistTest extends AppHost {

    @Test
    public void playlistsTabShowsFavouriteThenSavedOpensThemAndDeletesAfterConfirm() throws Exception {
        addLibrary();
        // Favourites and playlists are stored before startMain, so the tab reads them when it is
        // first built.
        PreferenceUtils.saveFavouriteData(app, file("Alpha").getAbsolutePath(), 1);
        savePlaylists(playlist("Mix", "Bravo", "Charlie"), playlist("Old", "Delta"));
        ActivityController<MainActivity> first = startMain();
        RecyclerView playlists = tab(first.get(), 3);
        // The Favourite row leads only while a favourite exists. Saved playlists follow in stored
        // order, each shown as title and count.
        assertEquals("[Favourite - 1 Songs, Mix - 2 Songs, Old - 1 Songs]", rows(playlists).toString());

        // The Favourite row opens FavAlbumSongActivity and a saved playlist opens
        // AlbumSongActivity. open fails if the expected screen was not started.
        row(playlists, 0).performClick();
        assertEquals("[Alpha - Ann]", rows(songList(open(FavAlbumSongActivity.class))).toString());
        row(playlists, 1).performClick();
        assertEquals("[Bravo - Ann, Charlie - Ann]", rows(songList(open(AlbumSongActivity.class))).toString());

        // Position 2 is "Old", the second saved playlist, because the Favourite row takes position
        // 0.
        menu(playlists, 2);
        pick("Delete playlist");
        confirm();
        assertEquals("[Favourite - 1 Songs, Mix - 2 Songs]", rows(playlists).toString());
        // Reading the tab after a restart proves the delete reached storage and not only the
        // adapter.
        assertEquals("[Favourite - 1 Songs, Mix - 2 Songs]", rows(tab(restart(first).get(), 3)).toString());
    }

    @Test
    public void withoutFavouritesTheFirstSavedPlaylistOpensInTheListScreen() throws Exception {
        addLibrary();
        savePlaylists(playlist("Mix", "Bravo"));
        // With no favourite, position 0 is the first saved playlist, so rows must not be mapped as
        // if a Favourite row were there.
        row(tab(startMain().get(), 3), 0).performClick();
        assertEquals("[Bravo - Ann]", rows(songList(open(AlbumSongActivity.class))).toString());
    }

    @Test
    public void aRebuiltPlaylistsTabListsEachPlaylistOnce() throws Exception {
        addLibrary();
        PreferenceUtils.saveFavouriteData(app, file("Alpha").getAbsolutePath(), 1);
        savePlaylists(playlist("Mix", "Bravo"));
        MainActivity main = startMain().get();
        // fragments[3] is the Playlists fragment. Detaching and reattaching the same instance
        // rebuilds its view, and the assert below checks each playlist still appears once.
        Fragment playlists = ((ViewPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).fragments[3];
        FragmentManager fragments = main.getSupportFragmentManager();
        // commitNow runs each transaction at once, so the attach starts from a finished detach.
        fragments.beginTransaction().detach(playlists).commitNow();
        fragments.beginTransaction().attach(playlists).commitNow();
        assertEquals("[Favourite - 1 Songs, Mix - 1 Songs]", rows(tab(main, 3)).toString());
    }

    /** The favourites screen keeps one ad row when recreated, and closes once no favourite is left. */
    @Test
    public void favouritesScreenRecreatedThenEmptiedByUnfavourite() throws Exception {
        addLibrary();
        for (String song : new String[]{"Alpha", "Bravo", "Charlie"}) {
            PreferenceUtils.saveFavouriteData(app, file(song).getAbsolutePath(), 1);
        }
        row(tab(startMain().get(), 3), 0).performClick();
        // start is used instead of open so the controller is kept for recreate.
        ActivityController<FavAlbumSongActivity> favourites = start(FavAlbumSongActivity.class);
        favourites.recreate();
        RecyclerView list = songList(favourites.get());
        // With three songs the single ad row sits after the first two.
        assertEquals("[Alpha - Ann, Bravo - Ann, [ad], Charlie - Ann]", rows(list).toString());
        // Three unfavourites remove all three favourites. Each position is where a remaining song
        // sits as the list shrinks.
        for (int position : new int[]{0, 0, 1}) {
            menu(list, position);
            pick("Unfavourite");
        }
        // The screen finishes itself once its last favourite is gone.
        assertTrue(favourites.get().isFinishing());
    }

    @Test
    public void songAndGroupMenusCreatePlaylistsThatSurviveARestart() throws Exception {
        addLibrary();
        ActivityController<MainActivity> first = startMain();
        RecyclerView songs = tab(first.get(), 0);

        menu(songs, 0);
        pick("Add to playlist");
        // With no playlist stored, the submenu offers only Create Playlist.
        assertEquals("[Create Playlist]", popupTitles().toString());
        pick("Create Playlist");
        name("Mix");
        // The toast text is compared exactly, spacing included.
        assertEquals("Song added intoMixplaylist", ShadowToast.getTextOfLatestToast());
        menu(songs, 1);
        pick("Add to playlist");
        // Existing playlists are listed ahead of Create Playlist.
        assertEquals("[Mix, Create Playlist]", popupTitles().toString());
        pick("Mix");
        // Tab 1 is Artists, whose row menu offers Create Playlist directly and adds the whole
        // group. Row 1's songs Delta and Echo give "Bob all - 2 Songs".
        menu(tab(first.get(), 1), 1);
        pick("Create Playlist");
        name("Bob all");

        // The tab is checked first in memory and then after a restart.
        assertEquals("[Mix - 2 Songs, Bob all - 2 Songs]", rows(tab(first.get(), 3)).toString());
        RecyclerView playlists = tab(restart(first).get(), 3);
        assertEquals("[Mix - 2 Songs, Bob all - 2 Songs]", rows(playlists).toString());
        row(playlists, 1).performClick();
        assertEquals("[Delta - Bob, Echo - Bob]", rows(songList(open(AlbumSongActivity.class))).toString());
    }

    @Test
    public void favouriteButtonAndUnfavouriteKeepTheFavouriteRow() throws Exception {
        addLibrary();
        savePlaylists(playlist("Mix", "Bravo"));
        ActivityController<MainActivity> first = startMain();
        row(tab(first.get(), 0), 0).performClick();
        deliverServiceStarts();
        click(first.get(), R.id.layout_play);
        FullSongActivity full = open(FullSongActivity.class);

        // img_fav toggles the playing song: the first click favourites it, the second removes it
        // and the third favourites it again. The open tab reflects each step without a restart.
        click(full, R.id.img_fav);
        assertEquals("[Favourite - 1 Songs, Mix - 1 Songs]", rows(tab(first.get(), 3)).toString());
        click(full, R.id.img_fav);
        // With no favourite left, the Favourite row is gone rather than showing zero songs.
        assertEquals("[Mix - 1 Songs]", rows(tab(first.get(), 3)).toString());
        click(full, R.id.img_fav);
        ActivityController<MainActivity> second = restart(first);
        RecyclerView playlists = tab(second.get(), 3);
        assertEquals("[Favourite - 1 Songs, Mix - 1 Songs]", rows(playlists).toString());

        row(playlists, 0).performClick();
        menu(songList(open(FavAlbumSongActivity.class)), 0);
        pick("Unfavourite");
        assertEquals("[Mix - 1 Songs]", rows(tab(second.get(), 3)).toString());
        // The restart proves the unfavourite made on the favourites screen was stored.
        assertEquals("[Mix - 1 Songs]", rows(tab(restart(second).get(), 3)).toString());
    }

    @Test
    public void createRefusesAnEmptyOrTakenName() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        RecyclerView songs = tab(main, 0);
        menu(songs, 0);
        pick("Add to playlist");
        pick("Create Playlist");
        // An empty name shows a toast, closes the dialog and stores nothing, so getSongData still
        // returns "".
        name("");
        assertEquals("Enter Playlylist name", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", PreferenceUtils.getSongData(app));

        menu(songs, 0);
        pick("Add to playlist");
        pick("Create Playlist");
        name("Mix");
        menu(songs, 1);
        pick("Add to playlist");
        pick("Create Playlist");
        // A taken name from a song menu keeps the dialog open, so the user can type again.
        name("Mix");
        assertEquals("Playlist already created", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Tab 2 is Albums. Its group path shows its own toast text, compared exactly.
        menu(tab(main, 2), 0);
        pick("Create Playlist");
        name("Mix");
        assertEquals("Playlylist already created", ShadowToast.getTextOfLatestToast());
        // The dialog stayed open after the taken name, so this second name goes into the same
        // dialog.
        name("");
        assertEquals("Enter Playlylist name", ShadowToast.getTextOfLatestToast());
        assertEquals("[Mix - 1 Songs]", rows(tab(main, 3)).toString());
        // Only the first Mix was ever stored.
        assertEquals(1, saved().size());
    }

    /** A song already in a playlist is not added again, from a song or a group; the count is kept as text. */
    @Test
    public void addingKeepsEachSongOnceAndTheCountAsText() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        RecyclerView songs = tab(main, 0);
        menu(songs, 0);
        pick("Add to playlist");
        pick("Create Playlist");
        name("Mix");
        menu(songs, 0);
        pick("Add to playlist");
        // Picking Mix again for Alpha, already in it, leaves the count at 1.
        pick("Mix");
        assertEquals("1", saved().get(0).getAsJsonObject().get("noOfSongs").getAsString());

        // Album row 0 holds Alpha and Bravo. Adding it to Mix skips Alpha and adds Bravo, so the
        // count becomes 2, not 3.
        menu(tab(main, 2), 0);
        pick("Mix");
        JsonObject mix = saved().get(0).getAsJsonObject();
        // toString keeps the quotes, which proves noOfSongs is stored as a JSON string and not a
        // number.
        assertEquals("\"2\"", mix.get("noOfSongs").toString());
        assertEquals(2, mix.getAsJsonArray("allSong_data").size());
        assertEquals("[Mix - 2 Songs]", rows(tab(main, 3)).toString());
    }

    @Test
    public void aDeletedPlaylistIsNotOfferedAgain() throws Exception {
        addLibrary();
        MainActivity main = startMain().get();
        RecyclerView songs = tab(main, 0);
        menu(songs, 0);
        pick("Add to playlist");
        pick("Create Playlist");
        name("Mix");
        menu(tab(main, 3), 0);
        pick("Delete playlist");
        confirm();
        // Deleting the last playlist stores "" rather than an empty JSON array.
        assertEquals("", PreferenceUtils.getSongData(app));

        menu(tab(main, 0), 1);
        pick("Add to playlist");
        // After the delete, the submenu again offers only Create Playlist.
        assertEquals("[Create Playlist]", popupTitles().toString());
    }

    private JsonArray saved() {
        // Call this only while something is stored. Gson parses "" to JsonNull, on which
        // getAsJsonArray throws.
        return JsonParser.parseString(PreferenceUtils.getSongData(app)).getAsJsonArray();
    }

    /** Closes the main screen and starts it again, as a user restarting the app. */
    private ActivityController<MainActivity> restart(ActivityController<MainActivity> running) throws Exception {
        // pause, stop and destroy run in lifecycle order, so the old screen finishes its teardown
        // before startMain builds a new one.
        running.pause().stop().destroy();
        return startMain();
    }
}
