/*
 * Shows the shared song list in a vertical RecyclerView with a fast-scroll bar, starts playback
 * through the music service when a row is tapped, and offers per-song actions from a popup menu.
 * onCreateView inflates the layout and runs init and then click. init wires the list, adapter,
 * fast scroller and empty-state text, takes the service object from the application and registers
 * a local broadcast receiver; click attaches listeners to the adapter that init created. Songs,
 * albums, artists and playlists live in static lists in Constant that are shared with other
 * screens, and a confirmed delete prunes the song from all of them, saves the playlists and may
 * restart the service. The receiver redraws the rows on player actions and is unregistered in
 * onDestroyView.
 */
package com.pelnotra.sneha.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.sneha.R;
import com.pelnotra.sneha.activity.MyApplication;
import com.pelnotra.sneha.adapter.SongAdapter;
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
import java.util.Iterator;
import java.util.List;

public class SongsFragment extends Fragment {
    private View view;
    public static Gson gson = new Gson();
    /**
     * Gson type token for List<PlaylistData>, so Gson can rebuild a list of playlists whose
     * element type would otherwise be lost to erasure.
     */
    public static Type type = new TypeToken<List<PlaylistData>>() {}.getType();
    private  static final String TAG = "SongsFragment";

    public TextView txt_no_data;
    private RecyclerView song_recyclerview;
    public SongAdapter songAdapter;
    private MyService musicService;
    private BroadcastReceiver updateUIReciver;
    /**
     * Bound to the looper of the thread that constructs the fragment, which is normally the main
     * thread.
     */
    private Handler mSeekbarUpdateHandler = new Handler(Looper.myLooper());
    public Volx builder;

    /**
     * Once posted, this runnable re-posts itself every 1000 ms, so it keeps running until it is
     * removed from mSeekbarUpdateHandler.
     */
    private Runnable mUpdateSeekBar =
            new Runnable() {
                public void run() {

                    // Either the service or its player may not exist yet, so both are checked
                    // before the position is read.
                    if(musicService!=null && musicService.mediaPlayer!=null) {
                        // The player position comes in milliseconds and is cut to whole seconds,
                        // so 83500 gives 83.
                        int currentPosition = musicService.mediaPlayer.getCurrentPosition() / 1000;
                    }
                    mSeekbarUpdateHandler.postDelayed(this, 1000);
                }
            };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; init must
        // run before click, since click uses the adapter that init creates.
        view = inflater.inflate(R.layout.fragment_song, container, false);
        init();
        click();
        return view;
    }
    /**
     * Used to show the empty state with fixed text; init only toggles visibility and leaves the
     * layout's own text.
     */
    public void setTextVisible(){
        txt_no_data.setVisibility(View.VISIBLE);
        txt_no_data.setText("No Songs");
    }
    /**
     * Walks the running-service list and compares class names, returning true at the first match
     * and false when none matches; Integer.MAX_VALUE asks for every entry.
     */
    private boolean isMyMusicServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    private void init() {
        // Any exception in this block is swallowed, so the steps after a failing one are skipped
        // and the fields they set stay null.
        try {
            song_recyclerview = view.findViewById(R.id.song_recyclerview);
            txt_no_data = view.findViewById(R.id.txt_no_data);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);
            song_recyclerview.setLayoutManager(linearLayoutManager);
            // The adapter is given Constant.songDataArrayList, the same list that tapped positions
            // and menu positions index into.
            songAdapter = new SongAdapter(getActivity(), Constant.songDataArrayList);
            song_recyclerview.setAdapter(songAdapter);
            FrameLayout parentLayout = view.findViewById(R.id.parent_layout);
            // The built scroller is kept in a field so that later data changes can call
            // notifyValueDataChanged on it.
            builder = new Volx.Builder()
                    .setUserRecyclerView(song_recyclerview)
                    .setParentLayout(parentLayout)
                    .setActiveColor(ContextCompat.getColor(getActivity(), R.color.tab_background))
                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_background))
                    .setTextColor(Color.WHITE)
                    .setBarWidth(24)
                    .setBarHeightRatio(1f)
                    .setTextSize(0)
                    .setMiddleTextSize(16)
                    .setMiddleLayoutSize(48)
                    .setMiddleBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_background))
                    .setMiddleTextColor(Color.WHITE)
                    .setMiddleStrokeWidth(0)
                    .setMiddleStrokeColor(Color.WHITE)
                    .setRightStrokeWidth(0)
                    .setRightStrokeColor(ContextCompat.getColor(getActivity(), R.color.transperent))
                    .setMinItem(0)
                    .setDelayMillis(2000)
                    .build();

            // The empty-state text is shown or hidden only from the list size at view creation;
            // later changes update it in deleteSong.
            if(Constant.songDataArrayList.size()==0){
                txt_no_data.setVisibility(View.VISIBLE);
            }else {
                txt_no_data.setVisibility(View.GONE);
            }
            // The service object is read from the application; if it is null, the inner try below
            // absorbs the failure.
            musicService = ((MyApplication) getActivity().getApplication()).getServiceObject();
            try {
                // Restores the last tapped position, which click saves, into the service's current
                // index; the inner try keeps a failure here from skipping the receiver
                // registration.
                musicService.mCurrentMusicIndex = PreferenceUtils.getlastPosition(getActivity());

            } catch (Exception e) {
            }
            // The receiver is registered last, so it is only registered if everything above
            // succeeded.
            initReceiever();
        }catch (Exception e){

        }
    }

    private void click() {
        // Needs the songAdapter that init creates; if init failed before that, this call throws.
        songAdapter.setItemClick(new OnItemClickListner() {
            @Override
            public void onItemClick(int position) {
                // The tapped position is saved so that init and deleteSong can read it back later.
                PreferenceUtils.setlastPosition(getActivity(), position);
                // The service's list is pointed at the shared list, so the "pos" extra indexes the
                // same list the rows show.
                musicService.songDataArrayList = Constant.songDataArrayList;

                // startService delivers the intent to a running service instance, or creates the
                // service first if it is not running.
                Intent intent = new Intent(getActivity(), MyService.class);
                intent.putExtra("pos", position);

                getActivity().startService(intent);
                // Rows are redrawn, and the fast scroller refreshed, so the adapter can reflect
                // the newly chosen song.
                songAdapter.notifyDataSetChanged();

                if (builder != null) {
                    builder.notifyValueDataChanged();
                }

            }

            @Override
            public void onMenuItemClick(final int position, View v) {
                // The popup is anchored to the row's menu view v; position is final so the item
                // listener can use it.
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.song_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each branch indexes Constant.songDataArrayList with the position
                        // captured when the menu was opened.
                        switch (item.getItemId()) {
                            case R.id.menu_add_playlist:
                                Function.addtoplaylist(getActivity(),  Constant.songDataArrayList.get(position), v);
                                break;
                            case R.id.menu_set_ringtone:

                                Function.SetAsRingtone(getActivity(),  Constant.songDataArrayList.get(position));

                                break;
                            case R.id.menu_song_detail:
                                Function.showDialogOptions(getActivity(),  Constant.songDataArrayList.get(position));

                                break;
                            case R.id.menu_delete:
                                deleteSong(Constant.songDataArrayList.get(position));
                                break;
                            case R.id.menu_share:
                                Function.share(getActivity(), Constant.songDataArrayList.get(position).getSongPath());
                                break;

                        }
                        // Returns false for every item, including the handled ones.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

    }

    /**
     * Asks for confirmation; only the positive button deletes the file and prunes the shared
     * lists.
     */
    private void deleteSong(final SongData songData) {
        AlertDialog ad = new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Do you want to Delete this audio?")
                .setIcon(R.drawable.delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, int whichButton) {
                        Log.d(TAG, "onClick: "+songData.getSongPath());
                        // Only an existing file is deleted and pruned; for a missing path the
                        // dialog still runs the media scan and then closes.
                        File file = new File(songData.getSongPath());
                        if (file.exists()) {
                            // Pruning happens only when Function.deleteFile reports success.
                            boolean isDeleted = Function.deleteFile(file,getActivity());

                            Log.d(TAG, "onClick: " + isDeleted + "   " + file.getAbsolutePath());
                            if (isDeleted) {
                                // List pruning and Gson serialization run on the UI thread, as the
                                // lists back the tabs' rows, while this fragment is still attached.
                                Runnable cleanUp = new Runnable() {
                                    public void run() {
                                        // Removes the first entry equal to songData from each
                                        // album, so an album holding [a, b] is left with [b] after
                                        // a is deleted.
                                        for (int i = 0; i < Constant.albumDataArrayList.size(); i++) {
                                            if (Constant.albumDataArrayList.get(i).getSongData().contains(songData)) {
                                                Constant.albumDataArrayList.get(i).getSongData().remove(Constant.albumDataArrayList.get(i).getSongData().indexOf(songData));
                                            }
                                        }
                                        // A second pass drops albums left empty, removing through
                                        // the iterator so the list is not modified during a
                                        // for-each loop.
                                        for (Iterator<AlbumData> iter = Constant.albumDataArrayList.iterator(); iter.hasNext();) {
                                            AlbumData alb = iter.next();
                                            if (alb.getSongData().size() == 0) {
                                                iter.remove();
                                            }

                                        }
                                        // Same first-match removal for each artist's songs.
                                        for (int i = 0; i < Constant.artistDataArrayList.size(); i++) {
                                            if (Constant.artistDataArrayList.get(i).getSongData().contains(songData)) {
                                                Constant.artistDataArrayList.get(i).getSongData().remove(Constant.artistDataArrayList.get(i).getSongData().indexOf(songData));
                                            }

                                        }
                                        // Artists with no songs left are dropped the same way.
                                        for (Iterator<ArtistData> iter = Constant.artistDataArrayList.iterator(); iter.hasNext();) {
                                            ArtistData al = iter.next();
                                            if (al.getSongData().size() == 0) {
                                                iter.remove();
                                            }
                                        }


                                            // A probe PlaylistData with only its title set is
                                            // found with contains and indexOf, so the match
                                            // depends on how PlaylistData defines equality.
                                            PlaylistData playlistData = new PlaylistData();
                                            playlistData.setTitle("Favourite");
                                            if(Constant.playlist.contains(playlistData)) {
                                                if(Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().size()!=0) {
                                                    if (Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().contains(songData)) {
                                                        Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().remove(songData);
                                                        // The song count is kept as a string, so a
                                                        // favourites list that drops from 3 songs to 2
                                                        // stores "2".
                                                        Constant.playlist.get(Constant.playlist.indexOf(playlistData)).setNoOfSongs(String.valueOf(Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().size()));
                                                        if(Constant.playlist.get(Constant.playlist.indexOf(playlistData)).getAllSong_data().size()==0){
                                                            // A favourites list emptied by this removal is
                                                            // deleted at once.
                                                            Constant.playlist.remove(Constant.playlist.indexOf(playlistData));
                                                        }
                                                    }
                                                }
                                            }

                                        // Every remaining playlist loses its first entry equal to
                                        // songData and has its count string refreshed.
                                        for (int i = 0; i < Constant.playlist.size(); i++) {
                                                if (Constant.playlist.get(i).getAllSong_data().contains(songData)) {
                                                    Constant.playlist.get(i).getAllSong_data().remove( Constant.playlist.get(i).getAllSong_data().indexOf(songData));
                                                    Constant.playlist.get(i).setNoOfSongs(String.valueOf(Constant.playlist.get(i).getAllSong_data().size()));
                                                }
                                        }
                                        Log.d(TAG, "run: "+Constant.playlist.size());
                                        // Playlists left empty are removed through the iterator;
                                        // the logs before and after this loop show the playlist
                                        // count both times.
                                        for (Iterator<PlaylistData> iter = Constant.playlist.iterator(); iter.hasNext();) {
                                            PlaylistData plist = iter.next();
                                            if (plist.getAllSong_data().size() == 0) {
                                                iter.remove();
                                            }
                                        }
                                        Log.d(TAG, "run: "+Constant.playlist.size());

                                        Constant.isDeleteFile = true;
                                        // Saving comes after all pruning, so the stored playlists
                                        // contain neither the removed song nor any emptied list.
                                        Function.savePlaylists(getActivity());

                                        // The song leaves the main list only after the album,
                                        // artist and playlist passes have run.
                                        Constant.songDataArrayList.remove(songData);


                                        try {
                                            // The service is touched only when the song it holds
                                            // has the deleted song's path, compared ignoring case.
                                            if (musicService != null) {
                                                if(musicService.songData!=null) {
                                                    if (musicService.songData.getSongPath().equalsIgnoreCase(songData.getSongPath())) {
                                                        try {
                                                            // After a row tap the service's list is the same
                                                            // object as Constant.songDataArrayList, so the
                                                            // removal above has already taken the song out and
                                                            // this check finds nothing.
                                                            if (musicService.songDataArrayList.contains(songData)) {
                                                                musicService.songDataArrayList.remove(songData);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        // The song that followed the deleted one now
                                                        // stands at the saved position of the service's list.
                                                        musicService.mCurrentMusicIndex = musicService.indexAfterRemoval(PreferenceUtils.getlastPosition(getActivity()));
                                                        // The service is restarted at the new index only
                                                        // when a player already exists and a song is left.
                                                        if (MyService.mediaPlayer != null && musicService.mCurrentMusicIndex != -1) {
                                                            // Playback restarts at the computed index with the
                                                            // same "pos" extra that a row tap sends.
                                                            Intent intent = new Intent(getActivity(), MyService.class);
                                                            intent.putExtra("pos", musicService.mCurrentMusicIndex);

                                                            getActivity().startService(intent);
                                                        }
                                                    }
                                                }
                                            }
                                        }catch (Exception e){
                                            
                                        }

                                        // This code already runs on the UI thread, so
                                        // runOnUiThread executes this block immediately instead of
                                        // queueing it.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // With no songs left, the empty-state text is shown
                                                // and the emptied list redrawn.
                                                if (Constant.songDataArrayList.size() == 0) {
                                                    txt_no_data.setVisibility(View.VISIBLE);
                                                    songAdapter.notifyDataSetChanged();
                                                } else {
                                                    // The fast scroller is refreshed only while songs
                                                    // remain.
                                                    songAdapter.notifyDataSetChanged();
                                                    if (builder != null) {
                                                        builder.notifyValueDataChanged();
                                                    }
                                                }

                                                Toast.makeText(getActivity(), "Delete sucessfully", Toast.LENGTH_LONG).show();
                                            }

                                        });
                                    }
                                };
                                // Dialog clicks arrive on the UI thread, so runOnUiThread runs
                                // cleanUp at once, before the scan below starts.
                                getActivity().runOnUiThread(cleanUp);
                            }
                        }

                        //the below media scanner code help for remove the delete file path from media scanner
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            Log.e("-->", " >= 14");
                            // Scans the external-storage root path with no MIME types given; the
                            // callback only logs the scanned path and its uri.
                            MediaScannerConnection.scanFile(getActivity(), new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.e("ExternalStorage", "Scanned " + path + ":");
                                    Log.e("ExternalStorage", "-> uri=" + uri);
                                }
                            });
                        } else {
                            Log.e("-->", " < 14");
                            // Below API 14 a media-mounted broadcast for the storage root is sent
                            // instead of a scan.
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }

                        // The dialog is dismissed whether or not a file was deleted.
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                    }
                })
                .create();
        ad.show();

        // getButton returns the buttons only after show, which is why the colors are set after
        // ad.show().
        Button nbutton = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

        Button pbutton = ad.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));


    }
    private void initReceiever() {
        // The filter lists four action strings: play, pause, previous and next.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.marothiatechs.customnotification.action.play");
        intentFilter.addAction("com.marothiatechs.customnotification.action.pause");
        intentFilter.addAction("com.marothiatechs.customnotification.action.prev");
        intentFilter.addAction("com.marothiatechs.customnotification.action.next");
        // The receiver is kept in a field so onDestroyView can unregister the same instance.
        updateUIReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive:" + intent.getAction());
                if (intent.getAction() == "com.marothiatechs.customnotification.action.play"
                        || intent.getAction() == "com.marothiatechs.customnotification.action.next"
                        || intent.getAction() == "com.marothiatechs.customnotification.action.prev") {
                    int songListPosition = intent.getIntExtra("pos",0);
                }

                // Every received action, pause included, redraws the rows and refreshes the fast
                // scroller.
                songAdapter.notifyDataSetChanged();
                if (builder != null) {
                    builder.notifyValueDataChanged();
                }
            }
        };

        // LocalBroadcastManager delivers only broadcasts sent through it within this process.
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        bManager.registerReceiver(updateUIReciver, intentFilter);

    }

    /**
     * The receiver registered with this view goes with it; the next view registers its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver field is null when init failed before registering it, so only a registered
        // receiver is unregistered.
        if (updateUIReciver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updateUIReciver);
        }
    }
}
