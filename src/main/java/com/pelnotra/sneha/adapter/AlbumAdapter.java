/*
 * Shows a searchable grid of albums in a RecyclerView, where position 0 is drawn as a wide header
 * card and every later position as a square card. Each card loads album art through Glide from the
 * media store's album-art URI, using the first song's album id, and shows the album name and first
 * song title. Taps on the card or its menu icon are forwarded to an optional OnItemClickListner
 * with the bound position. The Filter swaps mDisplayedValues for a name-matched subset, and
 * getItemCount, onBindViewHolder and the fast-scroll getList all read that same list, so they stay
 * in step with what is on screen.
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
import com.pelnotra.sneha.model.AlbumData;
import com.volcaniccoder.volxfastscroll.IVolxAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Two view types share one adapter: getItemViewType picks the layout, onCreateViewHolder builds
 * the matching holder, and onBindViewHolder casts back to it.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, IVolxAdapter<AlbumData> {
    private static final String TAG = "ImageAdapter";
    private Context context;
    /**
     * Full unfiltered source list; every filter pass searches this list, never the currently shown
     * subset.
     */
    private ArrayList<AlbumData> albumDataArrayList;
    /**
     * The list actually shown; it is replaced wholesale by publishResults, and all counts and
     * bindings read from it.
     */
    private ArrayList<AlbumData> mDisplayedValues;
    private OnItemClickListner onItemClickListner;

    /**
     * View types: 0 is the header row at position 0, 1 is every other row.
     */
    public static final int TYPE_FIRST_ITEM = 0;
    public static final int TYPE_ITEM = 1;

    public void setItemClick(OnItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }

    public AlbumAdapter(Context context, ArrayList<AlbumData> albumDataArrayList){
        this.context=context;
        this.albumDataArrayList=albumDataArrayList;
        // Both fields start as the same list reference, so until a filter result is published the
        // adapter shows the full list.
        this.mDisplayedValues=albumDataArrayList;
    }

    @Override
    public List<AlbumData> getList() {
        // The fast-scroll library reads this list, so it sees the filtered subset rather than the
        // full source list.
        return mDisplayedValues;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates the header layout for type 0 and the regular layout for type 1; these are the
        // only values getItemViewType returns.
        switch (viewType) {

            case TYPE_FIRST_ITEM:
                final View first_view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_header_artist, parent, false);
                return new FirstViewHolder(first_view);

            case TYPE_ITEM:
                final View sec_View = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_artist, parent, false);
                return new SecondViewHolder(sec_View);

        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {

            case TYPE_FIRST_ITEM:
                final FirstViewHolder firstHolder = (FirstViewHolder) holder;
                // Each album must have at least one song, because art and subtitle both come from
                // getSongData().get(0); an empty song list throws IndexOutOfBoundsException here.
                AlbumData albumData = mDisplayedValues.get(position);
                // Art is loaded from the media store's album-art content URI for that album id; if
                // loading fails, Glide shows the placeholder drawable.
                Glide.with(context).load("content://media/external/audio/albumart/" + albumData.getSongData().get(0).getAlbumId()).error(R.drawable.placeholder)
                        .into(firstHolder.img_artist);
                firstHolder.txt_artist_name.setText(albumData.getAlbumName());
                firstHolder.txt_song_title.setText(albumData.getSongData().get(0).getSongTitle());

                // The listener is checked when the tap happens, not when the row is bound, so a
                // listener set after binding still receives clicks.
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
                AlbumData album = mDisplayedValues.get(position);
                Glide.with(context).load("content://media/external/audio/albumart/" + album.getSongData().get(0).getAlbumId()).error(R.drawable.placeholder)
                        .into(secondHolder.img_artist);
                secondHolder.txt_artist_name.setText(album.getAlbumName());
                secondHolder.txt_song_title.setText(album.getSongData().get(0).getSongTitle());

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
        // Counts the displayed list, so after a filter the RecyclerView only asks for positions
        // within the matches.
        return mDisplayedValues.size();
    }

    /**
     * Header holder: the card spans nearly the full screen width.
     */
    public class FirstViewHolder extends RecyclerView.ViewHolder {

        private CardView main_cardview;
        private ImageView img_artist,img_menu;
        private TextView txt_artist_name,txt_song_title;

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

            // Sizes come from the screen width; on a 1080 px wide screen the height is
            // (int)(1080/2.1)=514 and the width is (int)(1080/1.03)=1048.
            main_cardview.getLayoutParams().height = (int) (displayWidth / 2.1);
            main_cardview.getLayoutParams().width = (int) (displayWidth / 1.03);
            main_cardview.requestLayout();
        }
    }


    /**
     * Regular holder: a square card about half the screen wide, so two fit side by side.
     */
    public class SecondViewHolder extends RecyclerView.ViewHolder {

        private CardView main_cardview;
        private ImageView img_artist,img_menu;
        private TextView txt_artist_name,txt_song_title;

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

            // Height and width both use displayWidth/2.1; on a 1080 px screen the card is 514 by
            // 514.
            main_cardview.getLayoutParams().height = (int) (displayWidth / 2.1);
            main_cardview.getLayoutParams().width = (int) (displayWidth / 2.1);
            main_cardview.requestLayout();
        }
    }

    /**
     * Reads the embedded cover image from the media file at path and returns its bytes, or null
     * when the file has none.
     */
    private byte[] retrieveCover(String path) {
        MediaMetadataRetriever metadataRetriever;
        metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(path);
        byte[] data = metadataRetriever.getEmbeddedPicture();
        // The retriever is released before returning; an IOException from release is swallowed, so
        // the bytes already read are still returned.
        try { metadataRetriever.release(); } catch (java.io.IOException e) { }
        return data;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Runs on the UI thread; replacing the list and then calling notifyDataSetChanged
                // redraws every row, including which album takes the header slot.
                mDisplayedValues = (ArrayList<AlbumData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                // Runs on a Filter worker thread; it only reads albumDataArrayList and builds a
                // new list, leaving the displayed list untouched until publishResults.
                Filter.FilterResults results = new Filter.FilterResults();
                ArrayList<AlbumData> FilteredArrList = new ArrayList<AlbumData>();


                  /********
                     *  If constraint(CharSequence that is received) is null or empty returns the original values
                     *  else does the Filtering and returns FilteredArrList(Filtered)
                     *
                     ********/
                if (constraint == null || constraint.length() == 0) {

                    // An empty query returns the original list reference itself, not a copy, which
                    // restores the full list.
                    results.count = albumDataArrayList.size();
                    results.values = albumDataArrayList;
                } else {
                    // Lower-casing both the query and each name makes the match case-insensitive.
                    constraint = constraint.toString().toLowerCase();
                    Log.d(TAG, "performFiltering: "+constraint);
                    for (int i = 0; i < albumDataArrayList.size(); i++) {
                        String data = albumDataArrayList.get(i).getAlbumName();
                        // This is a substring match, so the query "rock" keeps "Classic ROCK
                        // Hits". Album names must be non-null here, otherwise toLowerCase throws.
                        if (data.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(albumDataArrayList.get(i));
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
        // Position 0 is always the header, so after filtering the first match gets the wide card.
        return (position == 0) ? TYPE_FIRST_ITEM : TYPE_ITEM;
    }
}
