/*
 * Shows the current playing queue as a vertical list and lets the user play, share, delete or
 * otherwise act on its songs. The queue arrives through the static list set by setdata, which must
 * happen before the activity is launched, because onCreate hands that list to AlbumSongAdapter at
 * once. Tapping a row passes the same list and the position to MyService and opens
 * FullSongActivity, while the row menu dispatches to Function helpers. Deleting asks for
 * confirmation, removes the file, prunes the song from the lists, moves playback on if that song
 * was playing, and asks the media scanner to rescan storage.
 */
package com.pelnotra.sneha.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.sneha.R;
import com.pelnotra.sneha.adapter.AlbumSongAdapter;
import com.pelnotra.sneha.interfaces.OnItemClickListner;
import com.pelnotra.sneha.model.SongData;
import com.pelnotra.sneha.musicservice.MyService;
import com.pelnotra.sneha.utils.Constant;
import com.pelnotra.sneha.utils.Function;
import com.pelnotra.sneha.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;

public class PlayingQueueActivity extends AppCompatActivity {

    ImageView img_back;
    RecyclerView recyclerview_album_song;
    /**
     * Static, so a list stored through setdata on any instance, even one made with new rather than
     * by the system, is what the launched activity's init reads; after a row tap MyService holds
     * this same list object, since it is assigned by reference.
     */
    private static ArrayList<SongData> albumSongDataArrayList;
    AlbumSongAdapter albumSongAdapter;
    /**
     * Taken from the application object in init and used for the queue handoff on a row tap and
     * for the delete path, which checks it for null.
     */
    MyService musicService;
    LinearLayout layout_plying_queue;
    private final static String TAG = "PlayingQueueActivity";

    /**
     * An instance method that writes the static field, so callers can set the queue on a throwaway
     * instance before starting this activity with an intent.
     */
    public void setdata(ArrayList<SongData> albumSongData) {
        albumSongDataArrayList = albumSongData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_queue);
        // init must run before click, because click registers listeners on albumSongAdapter and
        // img_back, and both are created in init.
        init();
        click();
    }

    private void init() {
        // Status bar handling by API level: from KitKat up to before Lollipop the translucent flag
        // is passed with true; from KitKat on, content is laid out behind the status bar; from
        // Lollipop on, the flag is passed with false and the bar color is made transparent
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.setWindowFlag(PlayingQueueActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.setWindowFlag(PlayingQueueActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        img_back = findViewById(R.id.img_back);
        recyclerview_album_song = findViewById(R.id.recyclerview_album_song);
        layout_plying_queue = findViewById(R.id.layout_plying_queue);
        // The background resource comes from preferences; onResume applies it again so a change
        // made on another screen shows on return.
        layout_plying_queue.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerview_album_song.setLayoutManager(layoutManager);
        albumSongAdapter = new AlbumSongAdapter(PlayingQueueActivity.this, albumSongDataArrayList);
        recyclerview_album_song.setAdapter(albumSongAdapter);
        musicService = ((MyApplication) getApplication()).getServiceObject();

    }

    private void click() {
        albumSongAdapter.setItemClick(new OnItemClickListner() {
            @Override
            public void onItemClick(int position) {
                // This saved position is read back in deleteSong to find which song the service
                // should play after a deletion.
                PreferenceUtils.setlastPosition(getApplicationContext(), position);
                // The service receives this exact list, so the "pos" extra below indexes into the
                // same rows the user sees.
                musicService.songDataArrayList = albumSongDataArrayList;
                Intent serviceIntent = new Intent(PlayingQueueActivity.this, MyService.class);
                serviceIntent.putExtra("pos", position);
                startService(serviceIntent);
                // This instance exists only to call setData; the activity the system starts from
                // the intent is a different instance, so the queue reaches it only if setData
                // keeps it in shared state, as setdata does here.
                FullSongActivity fullSongActivity = new FullSongActivity();
                fullSongActivity.setData(albumSongDataArrayList);
                Intent intent = new Intent(getApplicationContext(), FullSongActivity.class);
                startActivity(intent);
            }

            @Override
            public void onMenuItemClick(int position, View v) {
                PopupMenu popupMenu = new PopupMenu(PlayingQueueActivity.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.song_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each case picks the song by the row position from the list as it is at
                        // click time.
                        switch (item.getItemId()) {
                            case R.id.menu_add_playlist:
                                Function.addtoplaylist(PlayingQueueActivity.this, albumSongDataArrayList.get(position), v);
                                break;
                            case R.id.menu_delete:
                                deleteSong(albumSongDataArrayList.get(position));
                                break;
                            case R.id.menu_set_ringtone:
                                Function.SetAsRingtone(PlayingQueueActivity.this, albumSongDataArrayList.get(position));
                                break;
                            case R.id.menu_share:
                                Function.share(PlayingQueueActivity.this, albumSongDataArrayList.get(position).getSongPath());
                                break;
                            case R.id.menu_song_detail:
                                Function.showDialogOptions(PlayingQueueActivity.this, albumSongDataArrayList.get(position));
                                break;
                        }
                        // Returning false reports the menu click as not handled, after the action
                        // above has already run.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the preferred background each time the screen returns to the foreground.
        if (layout_plying_queue != null)
            layout_plying_queue.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));
    }

    /**
     * Confirms with a dialog; only the positive button deletes, and the negative one just closes
     * the dialog.
     */
    private void deleteSong(final SongData songData) {
        AlertDialog dialog = new AlertDialog.Builder(PlayingQueueActivity.this)
                .setTitle("Delete")
                .setMessage("Do you want to Delete this image?")
                .setIcon(R.drawable.delete)
                .setPositiveButton("Delete",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File file = new File(songData.getSongPath());
                                // The file is deleted on the main thread; the list cleanup below
                                // runs only when this reports success, on the UI thread too, as the
                                // lists back the screens' rows.
                                final boolean deleted = Function.deleteFile(file, getApplicationContext());
                                Log.d(TAG, "onClick: " + deleted + "   " + file.getAbsolutePath());
                                if (deleted) {
                                    Runnable cleanUp = new Runnable() {
                                        @Override
                                        public void run() {


                                            // Function.removeDeletedSong updates lists kept
                                            // elsewhere; the next line drops the song from the
                                            // queue shown here, matching by SongData.equals, while
                                            // the playing check below compares paths ignoring
                                            // case.
                                            Function.removeDeletedSong(getApplicationContext(), songData);
                                            albumSongDataArrayList.remove(songData);
                                            try {
                                                // The deleted song is the one playing: move on to the next one
                                                if (musicService != null && musicService.songData != null &&
                                                        musicService.songData.getSongPath().equalsIgnoreCase(songData.getSongPath())) {


                                                    try {
                                                        // After a row tap the service's list is the same
                                                        // object as albumSongDataArrayList, so the song may
                                                        // already be gone from it; the contains check avoids
                                                        // a second removal, and any exception is swallowed.
                                                        if (musicService.songDataArrayList.contains(songData))
                                                            musicService.songDataArrayList.remove(songData);
                                                    } catch (Exception e) {
                                                    }
                                                    // The song that followed the deleted one now stands
                                                    // at the saved position of the service's list.
                                                    musicService.mCurrentMusicIndex = musicService.indexAfterRemoval(PreferenceUtils.getlastPosition(getApplicationContext()));
                                                    // Playback is restarted only when a media player
                                                    // already exists and a song is left.
                                                    if (MyService.mediaPlayer != null && musicService.mCurrentMusicIndex != -1) {
                                                        Intent serviceIntent = new Intent(PlayingQueueActivity.this, MyService.class);
                                                        serviceIntent.putExtra("pos", musicService.mCurrentMusicIndex);
                                                        startService(serviceIntent);
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The screen closes when the list in Constant is
                                                    // empty; otherwise the adapter is told its list
                                                    // changed so the deleted row disappears.
                                                    if (Constant.songDataArrayList.size() == 0) {
                                                        finish();
                                                    } else
                                                        albumSongAdapter.notifyDataSetChanged();

                                                    Toast.makeText(getApplicationContext(), "Delete sucessfully", Toast.LENGTH_LONG).show();
                                                }
                                            });

                                        }
                                    };
                                    runOnUiThread(cleanUp);
                                }

                                // The rescan runs whether or not the deletion succeeded, and
                                // targets the whole external storage root rather than the deleted
                                // file; API level 14 and above uses MediaScannerConnection, older
                                // levels a mounted broadcast.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    Log.e("-->", " >= 14");
                                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{
                                            Environment.getExternalStorageDirectory().toString()}, null,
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

                                // Dismissed at once; the cleanup posted above and its toast run
                                // after this click.
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
        // getButton returns the buttons only once the dialog has been shown, so the coloring must
        // come after show.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

    }
}
