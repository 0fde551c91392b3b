/*
 * Shows the songs of one group, handed in through setdata(), as a scrolling list with a
 * fast-scroll bar, and lets the user play a song or act on it through a per-row popup menu.
 * Tapping a row gives the music service this very list, ad row included, and starts it at that row
 * before opening the full player screen. Deleting confirms first, removes the file, then prunes
 * the song from the shared collections in Constant and from this list, saves the playlists and
 * moves the service to a new current index when the deleted song was playing. setdata() must run
 * before the screen starts, or onCreate closes it at once.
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

public class AlbumSongActivity extends AppCompatActivity {
    private static final String TAG = "AlbumSongActivity";
    private ImageView img_back;
    /**
     * Static and set through setdata() before this screen is started; a screen restored after the
     * process was restarted finds it unset and closes.
     */
    private static ArrayList<SongData> albumSongDataArrayList;
    private RecyclerView recyclerview_album_song;
    private AlbumSongAdapter albumSongAdapter;
    private MyService musicService;
    public static Gson gson = new Gson();
    /**
     * Gson type token for a List<PlaylistData>, so Gson can rebuild the generic list with its
     * element type.
     */
    public static  Type type = new TypeToken<List<PlaylistData>>(){}.getType();
    private LinearLayout album_song_main_layout;
    private Volx volx;
    /**
     * Keeps a copy of the caller's list, so the ad row added in init() stays out of the group's own
     * songs.
     */
    public  void setdata(ArrayList<SongData> songDataArrayList){
        albumSongDataArrayList=new ArrayList<>(songDataArrayList);
    }
    /**
     * Reports true only when an active network exists and says it is connected. Its sole use here
     * is deciding whether the ad row goes into the list.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connMgr =(ConnectivityManager)  getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return keeps init() and click() from ever touching a null list, since finish()
        // alone does not stop onCreate.
        if (albumSongDataArrayList == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_album_song);
        init();
        click();
    }

    private void init() {
        // Status-bar handling by API level. On 19 and 20 the translucent-status flag is set. From
        // 19 on, the layout extends behind the status bar. From 21 the flag is cleared again and a
        // transparent status-bar colour is used instead.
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
        // With more than two songs and a network, an ad placeholder (adsView = 1, empty title)
        // goes in at index 2. Example: 5 songs become 6 rows, and the song that was at index 2
        // moves to index 3. All later positions refer to this extended list. A recreated screen
        // finds the row already in the static list and adds none.
        boolean hasAdRow = false;
        for (SongData song : albumSongDataArrayList) hasAdRow |= song.isAdsView() == 1;
        if (albumSongDataArrayList.size() > 2 && isNetworkConnected() && !hasAdRow) {
            SongData songData = new SongData();
            songData.setSongTitle("");
            songData.setAdsView(1);
            albumSongDataArrayList.add(2, songData);
        }
        img_back=findViewById(R.id.img_back);
        recyclerview_album_song  = findViewById(R.id.recyclerview_album_song);

        album_song_main_layout=findViewById(R.id.album_song_main_layout);
        // The background is a resource id read from saved preferences. onResume applies it again,
        // so a change made on another screen shows on return.
        album_song_main_layout.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,false);
        recyclerview_album_song.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list object, not a copy. Removals made in deleteSong therefore
        // appear once notifyDataSetChanged() runs.
        albumSongAdapter = new AlbumSongAdapter(AlbumSongActivity.this,albumSongDataArrayList);
        recyclerview_album_song.setAdapter(albumSongAdapter);
        FrameLayout parent_layout = findViewById(R.id.parent_layout);
        // Builds the fast-scroll bar over the list inside parent_layout. onResume calls
        // notifyValueDataChanged() so the bar follows the list's current contents.
        volx = new Volx.Builder()
                .setUserRecyclerView(recyclerview_album_song)
                .setParentLayout(parent_layout)
                .setActiveColor(ContextCompat.getColor(
                        getApplicationContext(), R.color.tab_background))
                .setBackgroundColor(ContextCompat.getColor(
                        getApplicationContext(), R.color.tab_background))
                .setTextColor(Color.WHITE)
                .setBarWidth(24)
                .setBarHeightRatio(1.0F)
                .setTextSize(0)
                .setMiddleTextSize(16)
                .setMiddleLayoutSize(48)
                .setMiddleBackgroundColor(ContextCompat.getColor(
                        getApplicationContext(), R.color.tab_background))
                .setMiddleTextColor(Color.WHITE)
                .setMiddleStrokeWidth(0)
                .setMiddleStrokeColor(Color.WHITE)
                .setRightStrokeWidth(0)
                .setRightStrokeColor(ContextCompat.getColor(
                        getApplicationContext(), R.color.transperent))
                .setMinItem(0)
                .setDelayMillis(2000)
                .build();
        // Service object from the application, kept for deleteSong, which checks it for null
        // before the playback part.
        musicService = ((MyApplication) getApplication()).getServiceObject();
    }

    private void click() {
        albumSongAdapter.setItemClick(new OnItemClickListner() {
            @Override
            public void onItemClick(int position) {
                // Read again on every tap rather than relying on the copy taken in init().
                musicService = ((MyApplication) getApplication()).getServiceObject();
                // Saves the tapped position. deleteSong reads it back later to work out which
                // index to play after a removal.
                PreferenceUtils.setlastPosition(getApplicationContext(),position);
                // The service now shares this list object. Positions therefore count the ad row:
                // with the ad at index 2, tapping the fourth row passes 3, which is the third
                // song.
                musicService.songDataArrayList = albumSongDataArrayList;
                Intent in = new Intent(AlbumSongActivity.this, MyService.class);
                // The "pos" extra tells the service which row of the shared list to start from.
                in.putExtra("pos", position);
                AlbumSongActivity.this.startService(in);
                // This instance is never started. It only carries the list into setData before the
                // real screen is opened by the intent below.
                FullSongActivity fullSongActivity=new FullSongActivity();
                fullSongActivity.setData(albumSongDataArrayList);
                Intent intent = new Intent(getApplicationContext(), FullSongActivity.class);
                AlbumSongActivity.this.startActivity(intent);
            }

            @Override
            public void onMenuItemClick(int position, View v) {
                // The popup is anchored to the view of the row whose menu button was pressed.
                PopupMenu popup = new PopupMenu(AlbumSongActivity.this, v);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.song_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each action works on the row at position in the extended list. That
                        // position was captured when the menu was opened.
                        switch (item.getItemId()){
                            case R.id.menu_add_playlist:
                                Function.addtoplaylist(AlbumSongActivity.this,albumSongDataArrayList.get(position),v);
                                break;
                            case R.id.menu_song_detail:
                                Function.showDialogOptions(AlbumSongActivity.this,albumSongDataArrayList.get(position));
                                break;
                            case R.id.menu_set_ringtone:
                                Function.SetAsRingtone(AlbumSongActivity.this,albumSongDataArrayList.get(position));
                                break;
                            case R.id.menu_share:
                                Function.share(AlbumSongActivity.this,albumSongDataArrayList.get(position).getSongPath());
                                break;
                            case R.id.menu_delete:
                                deleteSong(albumSongDataArrayList.get(position));
                                break;

                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });

                popup.show(); //showing popup menu
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon behaves like the system back key.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks cover a screen that onCreate closed before init() ran, so none of these
        // views or objects exist.
        if(album_song_main_layout != null)
            album_song_main_layout.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));
        if(albumSongAdapter != null)
            albumSongAdapter.notifyDataSetChanged();
        if(volx != null)
            volx.notifyValueDataChanged();
    }

    /**
     * Asks for confirmation. On yes, the file is deleted and, only if that succeeds, the song is
     * removed from every shared collection on the UI thread, as the lists back the screens' rows.
     */
    private void deleteSong(SongData songData) {
        AlertDialog alertDialog = new AlertDialog.Builder(AlbumSongActivity.this)
                .setTitle("Delete")
                .setMessage("Do you want to Delete this image?")
                .setIcon(R.drawable.delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        File file = new File(songData.getSongPath());
                        // Everything below depends on this result. When it is false no collection
                        // is touched, but the media scan and the dismiss further down still run.
                        boolean deleted = Function.deleteFile(file,getApplicationContext());
                        Log.d(TAG, "onClick: "+deleted+"   "+file.getAbsolutePath());
                        if(deleted) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //! Delete song from album data
                                    for (int i = 0; i < Constant.albumDataArrayList.size(); i++) {
                                        if (Constant.albumDataArrayList.get(i).getSongData().contains(songData)) {
                                            Constant.albumDataArrayList.get(i).getSongData().remove(Constant.albumDataArrayList.get(i).getSongData().indexOf(songData));
                                        }
                                    }

                                    // A second pass with an iterator drops the albums left empty.
                                    // Removing while stepping by index would skip the element
                                    // after each removal.
                                    for (Iterator<AlbumData> iterator = Constant.albumDataArrayList.iterator(); iterator.hasNext(); ) {
                                        //! if song data is empty in album data delete it
                                        AlbumData albumData = iterator.next();
                                        if (albumData.getSongData().size() == 0) {
                                            iterator.remove();
                                        }
                                    }

                                    //! Delete song from artist data
                                    for (int i = 0; i < Constant.artistDataArrayList.size(); i++) {
                                        if (Constant.artistDataArrayList.get(i).getSongData().contains(songData)) {
                                            Constant.artistDataArrayList.get(i).getSongData().remove(Constant.artistDataArrayList.get(i).getSongData().indexOf(songData));
                                        }
                                    }

                                    for (Iterator<ArtistData> iterator = Constant.artistDataArrayList.iterator(); iterator.hasNext(); ) {
                                        //! if song data is empty in artist data delete it
                                        ArtistData artistData = iterator.next();
                                        if (artistData.getSongData().size() == 0) {
                                            iterator.remove();
                                        }
                                    }
                                    //! Delete song from favourite playlist
                                    PlaylistData favodata = new PlaylistData();
                                    favodata.setTitle("Favourite");

                                    // This is handled only when the favourites list exists and is
                                    // not empty. After the removal its count is stored as a
                                    // string, and the list itself is dropped when it reaches zero.
                                    if (Constant.playlist.contains(favodata) && (Constant.playlist.get(Constant.playlist.indexOf(favodata)).getAllSong_data().size() != 0)) {
                                        if (Constant.playlist.get(Constant.playlist.indexOf(favodata)).getAllSong_data().contains(songData)) {
                                            Constant.playlist.get(Constant.playlist.indexOf(favodata)).getAllSong_data().remove(songData);
                                            Constant.playlist.get(Constant.playlist.indexOf(favodata)).setNoOfSongs(String.valueOf(Constant.playlist.get(Constant.playlist.indexOf(favodata)).getAllSong_data().size()));
                                            if (Constant.playlist.get(Constant.playlist.indexOf(favodata)).getAllSong_data().size() == 0) {
                                                Constant.playlist.remove(Constant.playlist.indexOf(favodata));
                                            }
                                        }
                                    }
                                    //! deleting song from playlist
                                    for (int i = 0; i < Constant.playlist.size(); i++) {
                                        if (Constant.playlist.get(i).getAllSong_data().contains(songData)) {
                                            Constant.playlist.get(i).getAllSong_data().remove(Constant.playlist.get(i).getAllSong_data().indexOf(songData));
                                            Constant.playlist.get(i).setNoOfSongs(String.valueOf(Constant.playlist.get(i).getAllSong_data().size()));
                                        }
                                    }

                                    Log.d(TAG, "run: " + Constant.playlist.size());
                                    // Any playlist now empty is removed, including one that was
                                    // already empty before this delete.
                                    for (Iterator<PlaylistData> iterator = Constant.playlist.iterator(); iterator.hasNext(); ) {
                                        //! if song data is empty in playlist data delete it
                                        PlaylistData playlistData = iterator.next();
                                        if (playlistData.getAllSong_data().size() == 0) {
                                            iterator.remove();
                                        }
                                    }
                                    Log.d(TAG, "run: " + Constant.playlist.size());
                                    Constant.isDeleteFile = true;
                                    // Saves the pruned playlists after all the changes above are
                                    // made.
                                    Function.savePlaylists(getApplicationContext());

                                    // Removal from the app-wide song list and from this screen's
                                    // list, which also backs the adapter.
                                    Constant.songDataArrayList.remove(songData);//!deleting song for SongDataArrayList
                                    albumSongDataArrayList.remove(songData);


                                    // Exceptions in the playback adjustment are swallowed, so the
                                    // refresh below still runs.
                                    try {

                                        // Runs only when the deleted song is the service's current
                                        // one, compared by path ignoring case.
                                        if (musicService != null && musicService.songData != null && musicService.songData.getSongPath().equalsIgnoreCase(songData.getSongPath())) {//!checking if  deleted  path is equals to run time path
                                            try {

                                                // If a tap on this screen gave the service this same
                                                // list, the song is already gone after the removal
                                                // above, and contains() is false.
                                                if (musicService.songDataArrayList.contains(songData))//! checking if music service songdataarraylist contain song data
                                                    musicService.songDataArrayList.remove(songData);//! deleting from music service song array list


                                            } catch (Exception e) {

                                            }

                                            // The song that followed the deleted one now stands at
                                            // the saved position of the service's list.
                                            musicService.mCurrentMusicIndex = musicService.indexAfterRemoval(PreferenceUtils.getlastPosition(getApplicationContext()));

                                            //! if music is playing and a song is left - start music else do nothing;
                                            if (MyService.mediaPlayer != null && musicService.mCurrentMusicIndex != -1) {


                                                // Restarts the service at the recomputed index,
                                                // reusing the same "pos" extra as a tap does.
                                                Intent serviceIntent = new Intent(AlbumSongActivity.this, MyService.class);
                                                serviceIntent.putExtra("pos", musicService.mCurrentMusicIndex);
                                                AlbumSongActivity.this.startService(serviceIntent);

                                            }
                                        }
                                    } catch (Exception ex) {

                                    }


                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {


                                            //! close the screen if no song is left (the ad row alone counts as none), else refresh the list; then show toast message
                                            if (albumSongDataArrayList.size() == 0 || albumSongDataArrayList.size() == 1 && albumSongDataArrayList.get(0).isAdsView() == 1) {
                                                // Closing the screen also gives the service an empty
                                                // queue in place of the shared list.
                                                musicService.songDataArrayList=new ArrayList<>();
                                                AlbumSongActivity.this.finish();
                                            } else {
                                                albumSongAdapter.notifyDataSetChanged();
                                            }
                                            Toast.makeText(getApplicationContext(), "Delete sucessfully", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            });
                        }

                        //! check running sdk version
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
                            AlbumSongActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();

        alertDialog.show();//! show dialog
        // The colours are set after show(), because AlertDialog.getButton returns the buttons only
        // once the dialog has been shown.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
    }



}
