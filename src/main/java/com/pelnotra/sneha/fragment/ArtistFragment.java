/*
 * Shows the artist list as a two-column grid with a fast-scroll bar; each artist row opens its
 * songs or adds them to a playlist. onCreateView inflates the layout, then init wires the grid,
 * the adapter over Constant.artistDataArrayList and the scroll bar. click follows and needs the
 * adapter that init made. The row menu reads the JSON playlist list from preferences and offers
 * each saved title plus Create Playlist. Picking a saved title appends the artist's songs that are
 * not already there, rewrites the JSON and puts the changed entry into Constant.playlist.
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
import com.pelnotra.sneha.adapter.ArtistAdapter;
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

public class ArtistFragment extends Fragment {
    private View view;
    private RecyclerView artist_recyclerview;
    /**
     * These are null until init has run. setTextVisible and setTextInVisible use txt_no_data and
     * the recycler from that call.
     */
    public ArtistAdapter artistAdapter;
    public TextView txt_no_data;
    public Volx builder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is stored in a field because init and click look up their children through it.
        // It is inflated unattached, as a fragment view must be.
        view = inflater.inflate(R.layout.fragment_artist, container, false);
        init();
        // Runs after init because it registers on artistAdapter, which init creates.
        click();
        return view;
    }

    private void init() {

        // Any exception here is swallowed, so the fields assigned after the failing step remain
        // null.
        try {
            txt_no_data = view.findViewById(R.id.txt_no_data);

            artist_recyclerview = view.findViewById(R.id.artist_recyclerview);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // The adapter is handed the shared Constant list object itself, so its rows reflect
            // what other code has already stored there.
            artistAdapter = new ArtistAdapter(getActivity(), Constant.artistDataArrayList);
            // Two spans per row. If position 0 has TYPE_FIRST_ITEM and positions 1 to 4 have
            // TYPE_ITEM, the rows are 0 alone, then 1 and 2, then 3 and 4.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the header item takes the full row, every other item one column
                    switch (artistAdapter.getItemViewType(position)) {
                        case ArtistAdapter.TYPE_FIRST_ITEM:
                            return 2;

                        case ArtistAdapter.TYPE_ITEM:
                            return 1;
                        default:
                            return -1;
                    }

                }
            });
            artist_recyclerview.setLayoutManager(gridLayoutManager);
            artist_recyclerview.setAdapter(artistAdapter);
            FrameLayout parentLayout = view.findViewById(R.id.parent_layout);
            // Built only after the recycler has its layout manager and adapter. onResume refreshes
            // it with notifyValueDataChanged.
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

            // The empty message is set from the list size when the view is made. Later changes
            // come only through setTextVisible and setTextInVisible.
            if (Constant.artistDataArrayList.size() == 0) {
                txt_no_data.setVisibility(View.VISIBLE);
            } else {
                txt_no_data.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the empty message and does not touch the recycler's visibility.
     */
    public void setTextVisible() {
        txt_no_data.setVisibility(View.VISIBLE);
        txt_no_data.setText("No Songs");
    }

    /**
     * Hides the message and shows the recycler.
     */
    public void setTextInVisible() {
        txt_no_data.setVisibility(View.GONE);
        artist_recyclerview.setVisibility(View.VISIBLE);
        txt_no_data.setText("No Songs");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped before init has made the adapter. Otherwise the rows are redrawn so that edits
        // to the shared artist data show on return.
        if (artistAdapter != null) {
            artistAdapter.notifyDataSetChanged();

        }

        // Unlike the adapter refresh, this call is not wrapped in a try.
        if (builder != null) {
            builder.notifyValueDataChanged();
        }
    }

    private void click() {
        artistAdapter.setItemClick(new OnItemClickListner() {
            @Override
            public void onItemClick(int position) {
                // AlbumSongActivity gets the artist's songs only through setdata on this extra
                // instance, because the Intent holds no extras.
                AlbumSongActivity albumSongActivity = new AlbumSongActivity();
                albumSongActivity.setdata(artistAdapter.getList().get(position).getSongData());
                Intent intent = new Intent(getActivity(), AlbumSongActivity.class);
                startActivity(intent);
            }

            @Override
            public void onMenuItemClick(int position, View v) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<PlaylistData>>() {
                }.getType();
                // Playlists come from one JSON string in preferences, and an empty string yields
                // an empty list. The TypeToken above lets Gson build PlaylistData elements rather
                // than untyped maps.
                ArrayList<PlaylistData> finalPlaylist = !PreferenceUtils.getSongData(getActivity()).equalsIgnoreCase("")
                        ? gson.fromJson(PreferenceUtils.getSongData(getActivity()), type)
                        : new ArrayList<>();
                // This list collects the artist's songs only on the add-to-existing path.
                ArrayList<SongData> allSongObjects = new ArrayList<>();

                PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(getActivity(), R.style.AppTheme_PopupOverlay), v);

                List<String> listitems = new ArrayList<>();
                // With i fixed at 0, every entry shares group 0, id 1 and order 0. The listener
                // can only tell entries apart by their text.
                int i = 0;

                if (finalPlaylist.size() > 0) {
                    for (int j = 0; j < finalPlaylist.size(); j++) {

                        listitems.add(finalPlaylist.get(j).getTitle());
                        popupMenu.getMenu().add(i, 1, i, listitems.get(j));
                    }
                }
                // Create Playlist is always the last entry. A saved playlist named exactly that
                // would go down the create path.
                listitems.add("Create Playlist");
                Log.e("loistitems", String.valueOf(listitems));

                popupMenu.getMenu().add(i, 1, i, "Create Playlist");
                // The listener is attached after show(). Taps are delivered later on the main
                // thread, so none are lost.
                popupMenu.show();

                if (listitems.size() > 0) {
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The choice is identified by the text of the tapped entry.
                            String title = item.toString();

                            /*To Create Playlist*/
                            if (title.equals("Create Playlist")) {

                                // Gives every song of the tapped artist to
                                // Function.CreatePlaylistForArtist.
                                Function.CreatePlaylistForArtist(getActivity(), artistAdapter.getList().get(position).getSongData());
                            } else {

                                /* To Add Existing Playlist*/

                                allSongObjects.addAll(artistAdapter.getList().get(position).getSongData());
                                // A new PlaylistData with only its title set is used as the lookup
                                // key. A match depends on PlaylistData's equality rule.
                                PlaylistData playlistData = new PlaylistData();
                                playlistData.setTitle(title);
                                if (finalPlaylist.contains(playlistData)) {
                                    if (finalPlaylist.indexOf(playlistData) != -1) {
                                        // Songs already in the playlist, judged by SongData
                                        // equality, are skipped. For example, a playlist at "2"
                                        // with a 5-song artist sharing 2 of them gains 3 songs and
                                        // ends at "5".
                                        for (int j = 0; j < allSongObjects.size(); j++) {
                                            // storedPlaylist is the element held in finalPlaylist,
                                            // so edits through it are part of what gets saved.
                                            PlaylistData storedPlaylist = finalPlaylist.get(finalPlaylist.indexOf(playlistData));
                                            if (!storedPlaylist.getAllSong_data().contains(allSongObjects.get(j))) {

                                                // The count is kept as text. parseInt throws
                                                // NumberFormatException when it is not a whole
                                                // number.
                                                int noOfSongs = Integer.parseInt(finalPlaylist.get(finalPlaylist.indexOf(playlistData)).getNoOfSongs()) + 1;

                                                storedPlaylist.setNoOfSongs(String.valueOf(noOfSongs));

                                                storedPlaylist.getAllSong_data().add(allSongObjects.get(j));
                                                // The JSON is saved again after every song that is
                                                // added, so earlier additions are kept even if a
                                                // later one fails.
                                                PreferenceUtils.setSongData(getActivity(), gson.toJson(finalPlaylist));
                                            }

                                        }
                                        // Copies the changed entry into Constant.playlist. An
                                        // equal entry must already exist there, since an indexOf
                                        // result of -1 would make set throw.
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
