/*
 * Shows the playlists as rows of the song layout, reusing SongAdapter's view holder, and narrows
 * them by a case-insensitive title search. Two lists are kept: the source list, which click
 * callbacks index into, and the displayed list, which binding, counting and the fast scroller
 * read. The filter builds a new displayed list in its background pass and swaps it in when results
 * are published; clearing the query puts the source list itself back. Clicks reach no one until
 * setItemClick has been called.
 */
package com.pelnotra.sneha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelnotra.sneha.R;
import com.pelnotra.sneha.interfaces.OnItemClickListner;
import com.pelnotra.sneha.model.PlaylistData;
import com.volcaniccoder.volxfastscroll.IVolxAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlist rows with the first song's art, the title, the song count and a menu button. Filtering
 * by title replaces the displayed list; the listener gets the row's index in the source list.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> implements Filterable, IVolxAdapter<PlaylistData> {
    private Context context;
    /**
     * The list the owner passed in, kept as given; every index sent to the listener refers to its
     * order.
     */
    private ArrayList<PlaylistData> playlistDataArrayList;
    /**
     * Starts as the very same object as the source list and is only ever replaced, never edited,
     * by publishResults.
     */
    private ArrayList<PlaylistData> mDisplayedValues;
    /**
     * May stay null, and then both row clicks do nothing.
     */
    private OnItemClickListner onItemClickListner;

    public void setItemClick(OnItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }

    public PlaylistAdapter(Context context, ArrayList<PlaylistData> playlistDataArrayList) {
        this.context = context;
        this.playlistDataArrayList = playlistDataArrayList;
        this.mDisplayedValues = playlistDataArrayList;
    }

    @Override
    public List<PlaylistData> getList() {
        return mDisplayedValues;
    }

    @Override
    public SongAdapter.SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongAdapter.SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(SongAdapter.SongViewHolder holder, int position) {
        PlaylistData playlistData = mDisplayedValues.get(position);
        // A playlist's art is its first song's album art; an empty playlist appends no album id,
        // and the error drawable stands in when the load fails.
        String albumId = playlistData.getAllSong_data().isEmpty() ? "" : playlistData.getAllSong_data().get(0).getAlbumId();
        Glide.with(context).load("content://media/external/audio/albumart/" + albumId).error(R.drawable.placeholder)
                .into(holder.img_song);
        holder.txt_song_name.setText(playlistData.getTitle());
        // Uses the stored count, so 12 gives "12 Songs".
        holder.txt_song_artist.setText(playlistData.getNoOfSongs() + " Songs");
        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListner != null) {
                    // Maps the shown row back to the source list: if the query "jaz" narrows 5
                    // playlists to the one at source index 3, the callback gets 3, not 0; indexOf
                    // gives -1 for an item no longer in the source list.
                    onItemClickListner.onItemClick(playlistDataArrayList.indexOf(playlistData));
                }
            }
        });
        holder.img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListner != null) {
                    onItemClickListner.onMenuItemClick(playlistDataArrayList.indexOf(playlistData), v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDisplayedValues.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after performFiltering, so the list swap and the full
                // redraw happen together.
                mDisplayedValues = (ArrayList<PlaylistData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query restores the whole source list, count included.
                if (constraint == null || constraint.length() == 0) {
                    results.count = playlistDataArrayList.size();
                    results.values = playlistDataArrayList;
                } else {
                    String query = constraint.toString().toLowerCase();
                    ArrayList<PlaylistData> filteredArrList = new ArrayList<>();
                    for (PlaylistData playlistData : playlistDataArrayList) {
                        // Case-insensitive substring match on the title: the query "Mix" becomes
                        // "mix" and matches "Road Mix 2".
                        if (playlistData.getTitle().toLowerCase().contains(query)) {
                            filteredArrList.add(playlistData);
                        }
                    }
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                return results;
            }
        };
    }
}
