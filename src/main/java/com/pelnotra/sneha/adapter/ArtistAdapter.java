/*
 * Shows a searchable grid of artists in a RecyclerView, with position 0 drawn as a wide header
 * card and later positions as square cards. Each card takes its artwork from the media store
 * album-art URI of the artist's first song, and shows the artist name and that song's title. Card
 * and menu taps are passed to an optional OnItemClickListner along with the bound position.
 * getFilter replaces mDisplayedValues with artists whose names contain the query, and binding,
 * item count and the fast-scroll getList all read that field.
 */
package com.pelnotra.sneha.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelnotra.sneha.R;
import com.pelnotra.sneha.interfaces.OnItemClickListner;
import com.pelnotra.sneha.model.ArtistData;
import com.volcaniccoder.volxfastscroll.IVolxAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Both holder types live in this adapter; getItemViewType decides which holder onCreateViewHolder
 * builds and which cast onBindViewHolder uses.
 */
public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, IVolxAdapter<ArtistData> {

    private static final String TAG = "ImageAdapter";
    private Context context;
    /**
     * Complete artist list that every filter pass searches.
     */
    private ArrayList<ArtistData> artistDataArrayList;
    /**
     * The list currently displayed; it is reassigned by publishResults, and because it is public,
     * outside code reading it sees the filtered subset.
     */
    public ArrayList<ArtistData> mDisplayedValues;
    private OnItemClickListner onItemClickListner;
    /**
     * View types: 0 for the header at position 0, 1 for the rest.
     */
    public final static int TYPE_FIRST_ITEM = 0;
    public final static int TYPE_ITEM = 1;

    public void setItemClick(OnItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }

    public ArtistAdapter(Context context, ArrayList<ArtistData> artistDataArrayList) {
        this.context = context;
        this.artistDataArrayList = artistDataArrayList;
        // Both fields start as the same list reference, so before any filtering the adapter shows
        // the full list.
        this.mDisplayedValues = artistDataArrayList;
    }

    @Override
    public List<ArtistData> getList() {
        // Gives the fast-scroll library the displayed list, so its index follows the filtered
        // rows.
        return mDisplayedValues;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case TYPE_FIRST_ITEM:
                final View first_view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_header_artist, parent, false);
                return new FirstViewHolder(first_view);

            // Any view type other than 0 falls through to the regular layout, so this method never
            // returns null.
            default:
            case TYPE_ITEM:
                final View sec_View = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_artist, parent, false);
                return new SecondViewHolder(sec_View);


        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {

            case TYPE_FIRST_ITEM:
                final FirstViewHolder firstHolder = (FirstViewHolder) holder;
                // Every artist needs at least one song, because the artwork and subtitle use
                // getSongData().get(0); an empty list throws IndexOutOfBoundsException.
                ArtistData artist = mDisplayedValues.get(position);
                // Glide loads the album-art URI for that album id and falls back to the
                // placeholder if the load fails.
                Glide.with(context).load("content://media/external/audio/albumart/" + artist.getSongData().get(0).getAlbumId()).error(R.drawable.placeholder)
                        .into(firstHolder.img_artist);
                firstHolder.txt_artist_name.setText(artist.getArtistName());
                firstHolder.txt_song_title.setText(artist.getSongData().get(0).getSongTitle());

                // The listener null check happens on each tap, so setItemClick can be called after
                // rows are bound.
                firstHolder.main_cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListner!=null){
                            onItemClickListner.onItemClick(position);
                        }
                    }
                });

                firstHolder.img_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListner!=null){
                            onItemClickListner.onMenuItemClick(position,v);
                        }
                    }
                });
                break;

            case TYPE_ITEM:

                final SecondViewHolder secondHolder = (SecondViewHolder) holder;
                ArtistData artistData = mDisplayedValues.get(position);

                Glide.with(context).load("content://media/external/audio/albumart/" + artistData.getSongData().get(0).getAlbumId()).error(R.drawable.placeholder)
                        .into(secondHolder.img_artist);
                secondHolder.txt_artist_name.setText(artistData.getArtistName());
                secondHolder.txt_song_title.setText(artistData.getSongData().get(0).getSongTitle());

                secondHolder.main_cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListner!=null){
                            onItemClickListner.onItemClick(position);
                        }
                    }
                });

                secondHolder.img_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListner!=null){
                            onItemClickListner.onMenuItemClick(position,v);
                        }
                    }
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, not the source list.
        return mDisplayedValues.size();
    }

    /**
     * Returns the embedded picture bytes of the media file at path, or null when it has no cover.
     */
    private byte[] retrieveCover(String path) {
        MediaMetadataRetriever metadataRetriever;
        metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(path);
        byte[] data = metadataRetriever.getEmbeddedPicture();
        // The retriever is always released; an IOException from release is ignored and the data
        // already read is returned.
        try { metadataRetriever.release(); } catch (java.io.IOException e) { }
        return data;
    }


    /**
     * Regular holder: a square card sized from the screen width.
     */
    public class SecondViewHolder extends RecyclerView.ViewHolder {

        private CardView main_cardview;
        private ImageView img_artist, img_menu;
        private TextView txt_artist_name, txt_song_title;

        public SecondViewHolder(View view) {
            super(view);

            main_cardview = view.findViewById(R.id.main_cardview);
            img_artist = view.findViewById(R.id.img_artist);
            txt_artist_name = view.findViewById(R.id.txt_artist_name);
            txt_song_title = view.findViewById(R.id.txt_song_title);
            img_menu = view.findViewById(R.id.img_menu);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int displayWidth = displayMetrics.widthPixels;
            int displayHeight = displayMetrics.heightPixels;

            // Both sides are displayWidth/2.1, so a 1080 px wide screen gives a 514 by 514 card.
            main_cardview.getLayoutParams().height = (int) (displayWidth / 2.1);
            main_cardview.getLayoutParams().width = (int) (displayWidth / 2.1);
            main_cardview.requestLayout();
        }
    }


    /**
     * Header holder: the card is the same height as a regular card but nearly full width.
     */
    public class FirstViewHolder extends RecyclerView.ViewHolder {

        private CardView main_cardview;
        private ImageView img_artist, img_menu;
        private TextView txt_artist_name, txt_song_title;

        public FirstViewHolder(View view) {
            super(view);

            main_cardview = view.findViewById(R.id.main_cardview);
            img_artist = view.findViewById(R.id.img_artist);
            txt_artist_name = view.findViewById(R.id.txt_artist_name);
            txt_song_title = view.findViewById(R.id.txt_song_title);
            img_menu = view.findViewById(R.id.img_menu);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int displayWidth = displayMetrics.widthPixels;
            int displayHeight = displayMetrics.heightPixels;

            // On a 1080 px wide screen this gives a height of (int)(1080/2.1)=514 and a width of
            // (int)(1080/1.03)=1048.
            main_cardview.getLayoutParams().height = (int) (displayWidth / 2.1);
            main_cardview.getLayoutParams().width = (int) (displayWidth / 1.03);
            main_cardview.requestLayout();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Called on the UI thread with the worker's result. The swap plus a full refresh
                // rebinds every row, so whichever artist is now first becomes the header.
                mDisplayedValues = (ArrayList<ArtistData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                // Runs off the UI thread and only builds a new result from artistDataArrayList;
                // nothing visible changes here.
                Filter.FilterResults results = new Filter.FilterResults();
                ArrayList<ArtistData> FilteredArrList = new ArrayList<ArtistData>();


                /********
                 *  If constraint(CharSequence that is received) is null or empty returns the original values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // A null or empty query hands back the source list itself, which restores the
                    // full view.
                    results.count = artistDataArrayList.size();
                    results.values = artistDataArrayList;
                } else {
                    // The query is lower-cased once, and each name is lower-cased below, so
                    // matching ignores case.
                    constraint = constraint.toString().toLowerCase();
                    Log.d(TAG, "performFiltering: " + constraint);
                    for (int i = 0; i < artistDataArrayList.size(); i++) {
                        String data = artistDataArrayList.get(i).getArtistName();
                        // This is a substring test: the query "an" keeps both "Anna" and "Ryan".
                        // Artist names must be non-null, otherwise toLowerCase throws.
                        if (data.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(artistDataArrayList.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // The header is tied to position 0, not to any particular artist.
        return (position == 0) ? TYPE_FIRST_ITEM : TYPE_ITEM;
    }

}
