/*
 * Shows the album list as a two-column grid with a fast-scroll bar, and turns taps into song
 * screens or playlist edits. onCreateView inflates the layout and then runs init, which builds the
 * grid, the adapter and the scroll bar from the shared Constant.albumDataArrayList. It then runs
 * click, which attaches the item listener and depends on the adapter that init creates. Tapping an
 * album hands its songs to AlbumSongActivity. The row menu lists playlists that are kept as JSON
 * in preferences. Choosing an entry either creates a new playlist from the album's songs or
 * appends the missing songs to an existing one, saves the JSON and updates Constant.playlist.
 */
package com.pelnotra.sneha.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.sneha.R;
import com.pelnotra.sneha.activity.AlbumSongActivity;
import com.pelnotra.sneha.adapter.AlbumAdapter;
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

public class AlbumFragment extends Fragment {

    private View view;
    private RecyclerView artist_recyclerview;
    /**
     * These stay null until init runs from onCreateView. setTextVisible and setTextInVisible also
     * need txt_no_data and the recycler from that call.
     */
    public AlbumAdapter albumAdapter;
    public TextView txt_no_data;
    public Volx builder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated without attaching it to the container. init and click find their
        // children through this field, so it must be set first.
        view = inflater.inflate(R.layout.fragment_artist, container, false);
        init();
        // click has to follow init because it calls setItemClick on the albumAdapter that init
        // creates.
        click();

        return view;
    }

    private void init() {

        // Exceptions in this block are caught and dropped, so any field assigned after a failing
        // step stays null.
        try {
            txt_no_data = view.findViewById(R.id.txt_no_data);

            artist_recyclerview = view.findViewById(R.id.artist_recyclerview);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // The adapter receives the shared Constant list object, so the rows depend on what was
            // put in that list before this view is made.
            albumAdapter = new AlbumAdapter(getActivity(), Constant.albumDataArrayList);
            // Suppose the adapter reports TYPE_FIRST_ITEM at position 0 and TYPE_ITEM at positions
            // 1 to 3. The rows then come out as 0 alone, then 1 and 2 together, then 3 alone.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the header item takes the full row, every other item one column
                    switch (albumAdapter.getItemViewType(position)) {
                        case AlbumAdapter.TYPE_FIRST_ITEM:
                            return 2;

                        case AlbumAdapter.TYPE_ITEM:
                            return 1;
                        default:
                            return -1;
                    }

                }
            });
            artist_recyclerview.setLayoutManager(gridLayoutManager);
            artist_recyclerview.setAdapter(albumAdapter);
            FrameLayout parentLayout = view.findViewById(R.id.parent_layout);
            // The scroll bar is built from the recycler, which by now has its layout manager and
            // adapter. onResume calls notifyValueDataChanged on it so it follows later data.
            builder = new Volx.Builder()
                    .setUserRecyclerView(artist_recyclerview)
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

            // The empty message is decided from the list size only once, when the view is made.
            // After that, only setTextVisible and setTextInVisible change it.
            if (Constant.albumDataArrayList.size() == 0) {
                txt_no_data.setVisibility(View.VISIBLE);
            } else {
                txt_no_data.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null if init never reached it. Otherwise the rows are redrawn so that
        // changes to the shared album data show when the screen returns.
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();

        }
        // The scroll-bar refresh sits in its own try, after the adapter refresh, so a failure here
        // cannot skip the redraw above.
        try {
            if (builder != null) {
                builder.notifyValueDataChanged();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the empty message and leaves the recycler's visibility as it is.
     */
    public void setTextVisible() {
        txt_no_data.setVisibility(View.VISIBLE);
        txt_no_data.setText("No Songs");
    }

    /**
     * Hides the message and makes the recycler visible again.
     */
    public void setTextInVisible() {
        txt_no_data.setVisibility(View.GONE);
        artist_recyclerview.setVisibility(View.VISIBLE);
        txt_no_data.setText("No Songs");
    }

    private void click() {
        albumAdapter.setItemClick(new OnItemClickListner() {
            @Override
            public void onItemClick(int position) {
                // The songs reach AlbumSongActivity only through setdata on this separately made
                // instance, because the Intent that starts the screen carries no extras.
                AlbumSongActivity albumSongActivity = new AlbumSongActivity();
                albumSongActivity.setdata(albumAdapter.getList().get(position).getSongData());
                Intent intent = new Intent(getActivity(), AlbumSongActivity.class);
                startActivity(intent);
            }

            @Override
            public void onMenuItemClick(int position, View v) {
                // Saved playlists are one JSON string in preferences. An empty string means none
                // exist and gives an empty list.
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<PlaylistData> type, so
                // Gson builds PlaylistData elements.
                Type type = new TypeToken<List<PlaylistData>>() {
                }.getType();
                ArrayList<PlaylistData> finalPlaylist = !PreferenceUtils.getSongData(getActivity()).equalsIgnoreCase("")
                        ? gson.fromJson(PreferenceUtils.getSongData(getActivity()), type)
                        : new ArrayList<>();
                // This list is filled only when an existing playlist is picked, and then holds
                // every song of the tapped album.
                ArrayList<SongData> allSongObjects = new ArrayList<>();

                PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(getActivity(), R.style.AppTheme_PopupOverlay), v);

                List<String> listitems = new ArrayList<>();
                // i stays 0, so each entry is added with group 0, id 1 and order 0. Entries can
                // therefore only be told apart by their text, which the click handler compares.
                int i = 0;

                if (finalPlaylist.size() > 0) {
                    for (int j = 0; j < finalPlaylist.size(); j++) {

                        listitems.add(finalPlaylist.get(j).getTitle());
                        popupMenu.getMenu().add(i, 1, i, listitems.get(j));
                    }
                }
                // Create Playlist always comes after the saved titles. Because the choice is
                // matched by text, a saved playlist with exactly this title would be handled as
                // the create action.
                listitems.add("Create Playlist");
                Log.e("loistitems", String.valueOf(listitems));

                popupMenu.getMenu().add(i, 1, i, "Create Playlist");
                // The listener is attached right after show(). Item clicks arrive later on the
                // main thread, so none are missed.
                popupMenu.show();

                if (listitems.size() > 0) {
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            String title = item.toString();

                            /*To Create Playlist*/
                            if (title.equals("Create Playlist")) {

                                // Passes the whole song list of the tapped album to
                                // Function.CreatePlaylistForArtist.
                                Function.CreatePlaylistForArtist(getActivity(), albumAdapter.getList().get(position).getSongData());
                            } else {

                                /* To Add Existing Playlist*/

                                allSongObjects.addAll(albumAdapter.getList().get(position).getSongData());
                                // A new PlaylistData with only its title set is used as the key
                                // for contains and indexOf. Finding the saved entry therefore
                                // depends on how PlaylistData defines equality.
                                PlaylistData playlistData = new PlaylistData();
                                playlistData.setTitle(title);
                                if (finalPlaylist.contains(playlistData)) {
                                    if (finalPlaylist.indexOf(playlistData) != -1) {
                                        // Each album song that is not yet in the playlist, judged
                                        // by SongData equality, is appended and the count raised
                                        // by one. For example, with noOfSongs "3" and a 4-song
                                        // album that already has 1 song in the playlist, three
                                        // songs are added and the count becomes "6".
                                        for (int j = 0; j < allSongObjects.size(); j++) {
                                            if (!finalPlaylist.get(finalPlaylist.indexOf(playlistData)).getAllSong_data().contains(allSongObjects.get(j))) {

                                                // noOfSongs is stored as text, and parseInt throws
                                                // NumberFormatException if it is not a whole number.
                                                int noOfSongs = Integer.parseInt(finalPlaylist.get(finalPlaylist.indexOf(playlistData)).getNoOfSongs()) + 1;

                                                finalPlaylist.get(finalPlaylist.indexOf(playlistData)).setNoOfSongs(String.valueOf(noOfSongs));

                                                finalPlaylist.get(finalPlaylist.indexOf(playlistData)).getAllSong_data().add(allSongObjects.get(j));
                                                // The whole list is written back after each added
                                                // song, so a later failure leaves the earlier
                                                // additions saved.
                                                PreferenceUtils.setSongData(getActivity(), gson.toJson(finalPlaylist));
                                            }

                                        }
                                        // The updated entry replaces its match in
                                        // Constant.playlist. An equal entry must already be there,
                                        // because an indexOf result of -1 would make set throw
                                        // IndexOutOfBoundsException.
                                        Constant.playlist.set(Constant.playlist.indexOf(playlistData), finalPlaylist.get(finalPlaylist.indexOf(playlistData)));
                                    }
                                }
                            }
                            return true;
                        }
                    });
                }

            }
        });
    }

}
