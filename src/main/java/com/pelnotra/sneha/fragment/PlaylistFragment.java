/*
 * Lists playlists vertically. A Favourite entry built from per-song favourite flags comes first,
 * followed by the playlists saved as JSON in preferences. onCreateView inflates the layout and
 * init sets up the recycler. getPlaylistData then builds the list, points the shared
 * Constant.playlist at it, creates the adapter and the fast-scroll bar, and finally calls click.
 * Tapping a row opens a song screen for that entry. The row menu offers deletion behind a
 * confirmation dialog, which removes the entry from Constant.playlist and saves through
 * Function.savePlaylists. onResume redraws the rows and switches between them and the empty
 * message by item count.
 */
package com.pelnotra.sneha.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.sneha.R;
import com.pelnotra.sneha.activity.AlbumSongActivity;
import com.pelnotra.sneha.activity.FavAlbumSongActivity;
import com.pelnotra.sneha.adapter.PlaylistAdapter;
import com.pelnotra.sneha.interfaces.OnItemClickListner;
import com.pelnotra.sneha.model.PlaylistData;
import com.pelnotra.sneha.model.SongData;
import com.pelnotra.sneha.utils.Constant;
import com.pelnotra.sneha.utils.Function;
import com.pelnotra.sneha.utils.PreferenceUtils;
import com.volcaniccoder.volxfastscroll.Volx;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    private TextView txt_no_data;
    public PlaylistAdapter playListAdapter;
    public Volx volx;
    private ArrayList<SongData> allSongObjects = new ArrayList<>();
    /**
     * Rebuilt on each getPlaylistData call, and Constant.playlist is then set to this same list
     * object.
     */
    private ArrayList<PlaylistData> playlistObjects = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * The anonymous TypeToken subclass keeps the generic List<PlaylistData> type so that Gson
     * yields PlaylistData objects.
     */
    private Type type = new TypeToken<List<PlaylistData>>() {}.getType();
    private String TAG ="PlaylistFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_playlist, container, false);
        init();
        return view;
    }

    private void init() {
        txt_no_data = view.findViewById(R.id.txt_no_data);
        recyclerView = view.findViewById(R.id.playlist_recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        Log.d(TAG, "init: "+PreferenceUtils.getSongData(getActivity()));
        // Everything else happens inside this call, so init must run after the recycler has its
        // layout manager.
        getPlaylistData();

    }

    private void getPlaylistData() {
        // A view made again for this same fragment starts from an empty list, not the last one.
        playlistObjects = new ArrayList<>();

        // Favourite is rebuilt from the flags on every call rather than read from the saved JSON.
        PlaylistData playlistData = new PlaylistData();
        playlistData.setTitle("Favourite");
        ArrayList<SongData> allSongData = new ArrayList<>();
        // Keeps each song whose favourite flag for its path is 1. For example, 10 songs with 3
        // flagged give a Favourite of 3 songs with noOfSongs "3".
        for (int i =0;i< Constant.songDataArrayList.size();i++){
            String songpath = Constant.songDataArrayList.get(i).getSongPath();
            Log.d(TAG, "init: "+PreferenceUtils.getFavouriteData(getActivity(),songpath));
            if (PreferenceUtils.getFavouriteData(getActivity(),songpath)==1){
                allSongData.add(Constant.songDataArrayList.get(i));
            }
        }
        playlistData.setAllSong_data(allSongData);
        playlistData.setNoOfSongs(String.valueOf(allSongData.size()));
        // An empty Favourite is left out. When nothing is flagged, position 0 is therefore the
        // first saved playlist.
        if (allSongData.size()!=0) {
            playlistObjects.add(playlistData);
        }

        // Saved playlists follow Favourite in their stored order. An empty string means none are
        // saved.
        if (!PreferenceUtils.getSongData(getActivity()).equals("")){
            playlistObjects.addAll(gson.fromJson(PreferenceUtils.getSongData(getActivity()),type));
        }
        // From here Constant.playlist and playlistObjects are one list. The set calls in the album
        // and artist screens and the removal below all act on it.
        Constant.playlist = playlistObjects;



        // The adapter is created here rather than in init, so each rebuild gets a new adapter for
        // the new list.
        playListAdapter = new PlaylistAdapter(getActivity(), Constant.playlist);
        recyclerView.setAdapter(playListAdapter);

        // In the empty case, playlistObjects gets a fresh list while Constant.playlist keeps the
        // old empty one.
        if (Constant.playlist.size() == 0) {
             playlistObjects = new ArrayList<>();
            txt_no_data.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            txt_no_data.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        FrameLayout parentLayout = view.findViewById(R.id.parent_layout);
        // Built after the adapter is attached. onResume and the delete path refresh it with
        // notifyValueDataChanged.
        volx = new Volx.Builder()
                .setUserRecyclerView(recyclerView)
                .setParentLayout(parentLayout)
                .setActiveColor(ContextCompat.getColor(getActivity(), R.color.tab_background))
                .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_background))
                .setTextColor(Color.WHITE)
                .setBarWidth(24)
                .setBarHeightRatio(1.0f)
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
        // This must come last because it registers on the playListAdapter created above.
        click();
    }

    private void click() {
        playListAdapter.setItemClick(new OnItemClickListner() {
            @Override
            public void onItemClick(int position) {
                // The Favourite row opens the favourites screen and every other row opens the
                // general song screen. Both receive their songs only through setdata, since the
                // Intent carries no extras.
                if (Constant.playlist.get(position).getTitle().equals("Favourite")){
                    FavAlbumSongActivity favAlbumSongActivity = new FavAlbumSongActivity();
                    favAlbumSongActivity.setdata(Constant.playlist.get(position).getAllSong_data());
                    Intent intent = new Intent(getActivity(), FavAlbumSongActivity.class);
                    startActivity(intent);
                }else {
                    AlbumSongActivity albumSongActivity = new AlbumSongActivity();
                    albumSongActivity.setdata(Constant.playlist.get(position).getAllSong_data());
                    Intent intent = new Intent(getActivity(), AlbumSongActivity.class);
                    startActivity(intent);
                }

            }

            @Override
            public void onMenuItemClick(int position, View v) {
                // Entries come from the delete_playlist menu resource, and only the
                // delete_playlist id is handled below.
                PopupMenu popup = new PopupMenu(new ContextThemeWrapper(getActivity(), R.style.AppTheme_PopupOverlay), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.delete_playlist, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Log.e("itemname", item + "    " + item.getTitle());
                        // The entry is read by the position given when the menu opened, and its
                        // title fills the dialog message.
                        PlaylistData playlistData = Constant.playlist.get(position);

                        if (item.getItemId() == R.id.delete_playlist) {

                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setTitle("Delete Playlist")
                                    .setMessage("Are you sure want to delete " +playlistData.getTitle())
                                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Removes the entry from the shared list, then stores
                                            // the remaining list ("" when none is left).
                                            Constant.playlist.remove(position);
                                            Function.savePlaylists(getActivity());
                                            // When the last entry is gone, the empty message is
                                            // shown. The scroll bar is refreshed only while
                                            // entries remain.
                                            if (Constant.playlist.size() == 0) {
                                                setTextVisible();
                                                playListAdapter.notifyDataSetChanged();
                                            } else {
                                                playListAdapter.notifyDataSetChanged();
                                                if (volx!=null){
                                                    volx.notifyValueDataChanged();
                                                }
                                            }

                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //dismiss
                                        }
                                    });
                            AlertDialog alertDialog = dialog.create();
                            alertDialog.show();
                            // Button colours are set after show(), because getButton returns the
                            // dialog's buttons only once it has been shown.
                            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(),R.color.black));
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                            return true;
                        }



                        // Any other id is reported as not handled.
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Shows the empty message and leaves the recycler's visibility unchanged.
     */
    public void setTextVisible() {
        txt_no_data.setVisibility(View.VISIBLE);
        txt_no_data.setText("No Songs");
    }

    /**
     * Hides the message and makes the recycler visible.
     */
    public void setTextInVisible() {
        txt_no_data.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        txt_no_data.setText("No Songs");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // The adapter is null before getPlaylistData runs. Otherwise the rows are redrawn and the
        // message is chosen from the adapter's current item count: zero shows it, any other count
        // shows the list.
        if (playListAdapter!=null) {
            playListAdapter.notifyDataSetChanged();
            if (volx!=null){
                volx.notifyValueDataChanged();
            }
            if (playListAdapter.getItemCount()==0){
                setTextVisible();
            }else {
                setTextInVisible();
            }

        }
    }
}
