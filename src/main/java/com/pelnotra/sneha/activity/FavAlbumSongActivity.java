/*
 * Shows the songs of the Favourite playlist in a list with a fast-scroll bar, and lets the user
 * play, share, unfavourite or delete each one. The list arrives through the static field that
 * setdata fills before the screen starts. init may insert an ad row into that list, and the same
 * list object then backs the adapter and is handed to the music service and to FullSongActivity,
 * so row positions and playback positions index one list. Unfavouring and deleting first edit the
 * app-wide lists in Constant, then this list, and then redraw the rows or close the screen.
 */
package com.pelnotra.sneha.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.sneha.R;
import com.pelnotra.sneha.adapter.AlbumSongAdapter;
import com.pelnotra.sneha.interfaces.OnItemClickListner;
import com.pelnotra.sneha.model.AlbumData;
import com.pelnotra.sneha.model.ArtistData;
import com.pelnotra.sneha.model.PlaylistData;
import com.pelnotra.sneha.model.SongData;
import com.pelnotra.sneha.musicservice.MyService;
import com.pelnotra.sneha.utils.Constant;
import com.pelnotra.sneha.utils.Function;
import com.pelnotra.sneha.utils.PreferenceUtils;
import com.volcaniccoder.volxfastscroll.Volx;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavAlbumSongActivity extends AppCompatActivity {
    private static final String TAG = "AlbumSongActivity";

    /**
     * One Gson instance shared by every instance of this screen.
     */
    public static Gson gson = new Gson();
    /**
     * The runtime type of List<PlaylistData>, captured through an anonymous TypeToken subclass
     * because generic arguments are erased at run time and Gson needs the full type to rebuild a
     * typed list.
     */
    public static Type type = new TypeToken<List<PlaylistData>>() {
    }.getType();

    private ImageView img_back;
    private LinearLayout album_song_main_layout;
    private RecyclerView recyclerview_album_song;
    private AlbumSongAdapter albumSongAdapter;
    /**
     * Read from MyApplication, which returns null until the bind completes, so the item click
     * reads it again before using it.
     */
    private MyService musicService;

    /**
     * Kept as a field so onResume can tell the scroll bar that the rows changed.
     */
    private Volx volx;
    /**
     * Static so that setdata, called on any instance, reaches the instance the system creates. A
     * screen restored after the process was restarted finds it unset and closes.
     */
    private static ArrayList<SongData> albumSongDataArrayList;

    /**
     * Keeps a copy of the caller's list, so the ad row added in init() stays out of the Favourite
     * playlist's own songs.
     */
    public void setdata(ArrayList<SongData> songData) {
        albumSongDataArrayList = new ArrayList<>(songData);
    }

    /**
     * Gives true only when an active network exists and reports itself connected; with no active
     * network it gives false, so no ad row is added offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no list there is nothing to show; return stops onCreate before the layout is set
        // and before init reads the list.
        if (albumSongDataArrayList == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_album_song);
        init();
        click();
    }

    private void init() {

        // On API 19 and 20 the status bar is made translucent by flag. From API 21 that flag is
        // cleared and the bar is given a transparent colour instead. From API 19 the layout flags
        // let the content draw under the status bar on both paths.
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

        // Puts an ad placeholder (adsView 1, empty title) at index 2. This happens only with more
        // than two songs and a live connection. Every row after it shifts down by one. A recreated
        // screen finds the row already in the shared list and adds none.
        boolean hasAdRow = false;
        for (SongData song : albumSongDataArrayList) hasAdRow |= song.isAdsView() == 1;
        if (albumSongDataArrayList.size() > 2 && !hasAdRow) {
            if (isNetworkConnected()) {
                SongData songData = new SongData();
                songData.setSongTitle("");
                songData.setAdsView(1);
                // Example: songs [A, B, C, D] become [A, B, ad, C, D], so tapping C now gives
                // position 3 instead of 2.
                albumSongDataArrayList.add(2, songData);
            }
        }


        img_back = findViewById(R.id.img_back);
        recyclerview_album_song = findViewById(R.id.recyclerview_album_song);
        album_song_main_layout = findViewById(R.id.album_song_main_layout);
        // The background comes from preferences, so it is read again in onResume to pick up a
        // change made on another screen.
        album_song_main_layout.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(),
                RecyclerView.VERTICAL, false);
        recyclerview_album_song.setLayoutManager(mLayoutManager);
        // The adapter gets this same list object, so the later edits to albumSongDataArrayList
        // only need notifyDataSetChanged to show.
        albumSongAdapter = new AlbumSongAdapter(this, albumSongDataArrayList);
        recyclerview_album_song.setAdapter(albumSongAdapter);

        FrameLayout parent_layout = findViewById(R.id.parent_layout);
        // Attaches the fast-scroll bar to the list inside parent_layout. With a minimum item count
        // of 0 it appears for a list of any length, and it hides 2000 ms after the user leaves it.
        volx = new Volx.Builder()
                // It takes the RecyclerView in which Scroller bar is to be added
                .setUserRecyclerView(recyclerview_album_song)
                // it takes the layout which acts as parent layout of ScrollBar
                .setParentLayout(parent_layout)
                // color of recycler view while scrolling it
                .setActiveColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_background))
                // tracker color at background of rec view
                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_background))
                // scroller strip with alphabets
                .setTextColor(Color.WHITE)
                // sets the width of the scrollbar
                .setBarWidth(24)
                // sets the height of the scrollbar
                .setBarHeightRatio(1f)
                // sets the textsize
                .setTextSize(0)//   don't set if you want the dynamic size according to the deviceSize
                // sets the popup text at the center
                .setMiddleTextSize(16)
                // sets the circle size on which Alphabet is written
                .setMiddleLayoutSize(48)
                // sets the background color of the center circle
                .setMiddleBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_background))
                // color of popup text
                .setMiddleTextColor(Color.WHITE)
                // sets the stroke of the center circle
                .setMiddleStrokeWidth(0)
                .setMiddleStrokeColor(Color.WHITE)
                // sets the border of bar
                .setRightStrokeWidth(0)
                .setRightStrokeColor(ContextCompat.getColor(getApplicationContext(), R.color.transperent))
                //sets the minimum item at which rec view starts scrolling ,e.g- rec view stars scrolling after it
                // crosses more than one screen
                .setMinItem(0)
                // it takes the delay in milliseconds(int) after which the scroller bar will vanish on leaving the scrollbar
                .setDelayMillis(2000)
                .build();

        // May still be null if the service has not yet bound.
        musicService = ((MyApplication) getApplication()).getServiceObject();

    }

    private void click() {


        albumSongAdapter.setItemClick(new OnItemClickListner() {
            @Override
            public void onItemClick(int position) {
                // Saved position is read back in deleteSong to work out which song plays next
                // after the playing song is deleted.
                PreferenceUtils.setlastPosition(getApplicationContext(), position);

                musicService = ((MyApplication) getApplication()).getServiceObject();
                // The service plays from the very list the rows show, ad row included, so the
                // "pos" extra points at the tapped row. Example: in [A, B, ad, C, D] tapping C
                // sends 3, and index 3 of the service's list is C.
                musicService.songDataArrayList = albumSongDataArrayList;

                Intent serviceIntent = new Intent(FavAlbumSongActivity.this, MyService.class);
                serviceIntent.putExtra("pos", position);
                startService(serviceIntent);

                FullSongActivity fullSongActivity = new FullSongActivity();
                // Passes the same list object to FullSongActivity before starting it.
                fullSongActivity.setData(albumSongDataArrayList);

                Intent intent = new Intent(getApplicationContext(), FullSongActivity.class);
                startActivity(intent);
            }

            @Override
            public void onMenuItemClick(int position, View v) {
                // The menu is anchored to the view of the tapped row.
                PopupMenu popup = new PopupMenu(FavAlbumSongActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.fav_song_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        switch (menuItem.getItemId()) {
                            case R.id.menu_add_playlist:
                                Function.addtoplaylist(FavAlbumSongActivity.this, albumSongDataArrayList.get(position), v);


                                break;
                            case R.id.menu_set_ringtone:
                                Function.SetAsRingtone(FavAlbumSongActivity.this, albumSongDataArrayList.get(position));

                                break;
                            case R.id.menu_share:
                                Function.share(FavAlbumSongActivity.this, albumSongDataArrayList.get(position).getSongPath());

                                break;
                            case R.id.menu_song_detail:
                                Function.showDialogOptions(FavAlbumSongActivity.this, albumSongDataArrayList.get(position));

                                break;
                            case R.id.menu_delete:
                                deleteSong(albumSongDataArrayList.get(position));


                                break;
                            case R.id.menu_unfav:

                                // Only a song whose saved favourite flag is 1 is handled, and its
                                // flag is set to 0 before the playlist is edited.
                                String path = albumSongDataArrayList.get(position).getSongPath();
                                if (PreferenceUtils.getFavouriteData(getApplicationContext(), path) == 1) {
                                    PreferenceUtils.saveFavouriteData(getApplicationContext(), path, 0);

                                    PlaylistData playlistData = new PlaylistData();
                                    playlistData.setTitle("Favourite");

                                    // The Favourite playlist is looked up by equality with a new
                                    // PlaylistData titled "Favourite", so the lookup depends on
                                    // how PlaylistData defines equals.
                                    if (Constant.playlist.contains(playlistData)) {
                                        if (Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().size() != 0) {

                                            // The check runs while the row is still in this
                                            // screen's list, since the next statement removes it.
                                            if (Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().contains(albumSongDataArrayList.get(position))) {
                                                // remove(position) takes the row out of this
                                                // screen's list and returns it, and that object is
                                                // then removed from the Favourite playlist by
                                                // equality. Both removals happen only when the check
                                                // above passed.
                                                Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().remove(albumSongDataArrayList.remove(position));
                                                // The song count is stored as text and is recomputed
                                                // from the list size after each removal.
                                                Constant.playlist.get(Constant.playlist.indexOf(playlistData)).setNoOfSongs(String.valueOf(Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().size()));

                                                if (Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().size() == 0) {
                                                    // An emptied Favourite playlist is dropped from the
                                                    // shared playlists.
                                                    Constant.playlist.remove(Constant.playlist.indexOf(playlistData));
                                                }

                                                // The screen closes once no song is left (the ad
                                                // row alone counts as none); otherwise the rows
                                                // are redrawn.
                                                if (albumSongDataArrayList.size() == 0 || albumSongDataArrayList.size() == 1 && albumSongDataArrayList.get(0).isAdsView() == 1) {
                                                    finish();
                                                } else {
                                                    albumSongAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        // Returning false tells PopupMenu the click was not consumed.
                        return false;
                    }
                });
                popup.show();
            }
        });


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. The background is read again, and the adapter and
        // the scroll bar are told that the rows may have changed while another screen was on top.
        // The null checks skip any view that init has not set.
        if (album_song_main_layout != null) {
            album_song_main_layout.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));
        }
        if (albumSongAdapter != null) {
            albumSongAdapter.notifyDataSetChanged();
        }

        if (volx != null) {
            volx.notifyValueDataChanged();

        }

    }

    /**
     * Asks for confirmation, then deletes the file. On success, the song is removed from the
     * shared albums, artists and playlists on the UI thread, as those lists back the screens' rows;
     * the playlists are saved and playback moves on if this song was playing. The media scan below
     * runs whether or not the delete succeeded.
     */
    private void deleteSong(final SongData songData) {
        // The dialog holds a reference to songData, so the delete acts on the song the menu was
        // opened for even if positions shift.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Delete").
                setMessage("Do you want to Delete this image?").
                setIcon(R.drawable.delete).
                setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Every shared list is edited only when deleteFile reports success. On
                        // failure the lists stay as they are and only the media scan below runs.
                        if (Function.deleteFile(new File(songData.getSongPath()), getApplicationContext())) {

                            // The click arrives on the UI thread, where runOnUiThread runs the
                            // block at once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Removes the song from every album that holds it, using the
                                    // index of the first equal entry.
                                    for (int p = 0; p < Constant.albumDataArrayList.size(); p++) {
                                        if (Constant.albumDataArrayList.get(p).getSongData().contains(songData)) {
                                            Constant.albumDataArrayList.get(p).getSongData().remove(Constant.albumDataArrayList.get(p).getSongData().indexOf(songData));
                                        }
                                    }

                                    // Albums left with no songs are dropped. The iterator's remove
                                    // avoids the ConcurrentModificationException that removing
                                    // from the list inside a for-each loop would throw.
                                    Iterator<AlbumData> albumIterator = Constant.albumDataArrayList.iterator();
                                    while (albumIterator.hasNext()) {
                                        AlbumData albumData = albumIterator.next();
                                        if (albumData.getSongData().size() == 0) {
                                            albumIterator.remove();
                                        }
                                    }

                                    // The same two steps as for albums: take the song out of each
                                    // artist, then drop any artist left empty.
                                    for (int p = 0; p < Constant.artistDataArrayList.size(); p++) {
                                        if (Constant.artistDataArrayList.get(p).getSongData().contains(songData)) {
                                            Constant.artistDataArrayList.get(p).getSongData().remove(Constant.artistDataArrayList.get(p).getSongData().indexOf(songData));
                                        }
                                    }

                                    Iterator<ArtistData> artistIterator = Constant.artistDataArrayList.iterator();
                                    while (artistIterator.hasNext()) {
                                        ArtistData artistData = artistIterator.next();
                                        if (artistData.getSongData().size() == 0) {
                                            artistIterator.remove();
                                        }
                                    }


                                    // The Favourite playlist gets its own pass: the song is
                                    // removed, the count updated, and the playlist dropped when
                                    // empty.
                                    PlaylistData playlistData = new PlaylistData();
                                    playlistData.setTitle("Favourite");

                                    if (Constant.playlist.contains(playlistData)) {
                                        if (Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().size() != 0) {
                                            if (Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().contains(songData)) {
                                                Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().remove(songData);
                                                Constant.playlist.get(Constant.playlist.indexOf(playlistData)).setNoOfSongs(String.valueOf(Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().size()));
                                                if (Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().size() == 0) {
                                                    Constant.playlist.remove(Constant.playlist.indexOf(playlistData));
                                                }
                                            }
                                        }
                                    }

                                    // Then each remaining playlist loses the song and gets its
                                    // song count recomputed.
                                    for (int i = 0; i < Constant.playlist.size(); i++) {

                                        if (Constant.playlist.get(i).getAllSong_data().contains(songData)) {
                                            Constant.playlist.get(i).getAllSong_data().remove(Constant.playlist.get(i).getAllSong_data().indexOf(songData));
                                            Constant.playlist.get(i).setNoOfSongs(String.valueOf(Constant.playlist.get(i).getAllSong_data().size()));

                                        }
                                    }

                                    Log.d(TAG, "run: " + Constant.playlist.size());

                                    // Any playlist now empty is dropped, whether this delete
                                    // emptied it or it was empty before.
                                    Iterator<PlaylistData> iterator = Constant.playlist.iterator();
                                    while (iterator.hasNext()) {
                                        PlaylistData playlist = iterator.next();

                                        if (playlist.getAllSong_data().size() == 0) {
                                            iterator.remove();
                                        }
                                    }

                                    Log.d(TAG, "run: " + Constant.playlist.size());

                                    Constant.isDeleteFile = true;
                                    // The playlists are saved only after all edits, so the stored
                                    // copy matches the lists in memory.
                                    Function.savePlaylists(getApplicationContext());

                                    // Both removals go by equality with the deleted song, so the
                                    // ad row in this screen's list is not touched.
                                    Constant.songDataArrayList.remove(songData);
                                    albumSongDataArrayList.remove(songData);

                                    try {
                                        // Only the playing song needs a skip: the song that
                                        // followed it now stands at the saved position of the
                                        // service's list.
                                        if (musicService != null && musicService.songData != null && musicService.songData.getSongPath().equalsIgnoreCase(songData.getSongPath())) {

                                            try {
                                                if (musicService.songDataArrayList.contains(songData)) {
                                                    // Removing the song shifts every later song down one
                                                    // place in the service's list, which is why the
                                                    // saved position now names the next song.
                                                    musicService.songDataArrayList.remove(songData);
                                                }
                                            } catch (Exception e) {
                                            }
                                            // Uses the position saved when a row was tapped.
                                            // Example: with [A, B, C] playing B from position 1,
                                            // deleting B leaves [A, C], and index 1 is now C.
                                            musicService.mCurrentMusicIndex = musicService.indexAfterRemoval(PreferenceUtils.getlastPosition(getApplicationContext()));

                                            // Playback restarts at the new index only if a player
                                            // already exists and a song is left.
                                            if (MyService.mediaPlayer != null && musicService.mCurrentMusicIndex != -1) {
                                                Intent serviceIntent = new Intent(FavAlbumSongActivity.this, MyService.class);
                                                serviceIntent.putExtra("pos", musicService.mCurrentMusicIndex);
                                                startService(serviceIntent);

                                            }

                                        }
                                    } catch (Exception e) {
                                    }


                                    // Runs after the lists are edited, so the size check sees the
                                    // list without the deleted song.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When no song is left (the ad row alone counts as
                                            // none), the service's list is replaced with an empty
                                            // one before the screen closes.
                                            if (albumSongDataArrayList.size() == 0 || albumSongDataArrayList.size() == 1 && albumSongDataArrayList.get(0).isAdsView() == 1) {
                                                // Example: deleting B from [A, ad, B]… leaves [A,
                                                // ad] only if A was also gone; with [ad] alone or an
                                                // empty list the service gets a new empty list and
                                                // the screen closes.
                                                musicService.songDataArrayList = new ArrayList<>();
                                                finish();
                                            } else {
                                                albumSongAdapter.notifyDataSetChanged();
                                            }



                                            Toast.makeText(getApplicationContext(), "Delete sucessfully", Toast.LENGTH_LONG).show();

                                        }
                                    });
                                }
                            });


                        }


                        // On API 14 and above the external storage root is passed to the media
                        // scanner, and the callback only logs the scanned path and its uri. Below
                        // API 14 a media-mounted broadcast for the same root is sent instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            Log.e("-->", " >= 14");
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{Environment.getExternalStorageDirectory().toString()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.e("ExternalStorage", "Scanned " + path + ":");
                                            Log.e("ExternalStorage", "-> uri=" + uri);
                                        }
                                    });
                        } else {
                            Log.e("-->", " < 14");
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }

                        // Closes the dialog on both outcomes of the delete.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        alertDialog.show();
        // An AlertDialog creates its buttons only during show(), so their colours can only be set
        // after this call.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

    }
}
