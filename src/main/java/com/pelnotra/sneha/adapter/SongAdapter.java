/*
 * Lists songs with ad rows mixed in, and narrows them by a case-insensitive title search; its row
 * layout and holder are shared with PlaylistAdapter. getItemViewType picks the row kind for each
 * position, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills either a
 * banner or a song row with its two click handlers. The source list stays as given, while the
 * filter swaps in a new displayed list. Binding, counting, view types and the fast scroller all
 * read that displayed list.
 */
package com.pelnotra.sneha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelnotra.sneha.R;
import com.pelnotra.sneha.interfaces.OnItemClickListner;
import com.pelnotra.sneha.model.SongData;
import com.volcaniccoder.volxfastscroll.IVolxAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Song rows with art, title, artist and a menu button. An entry whose isAdsView() is 1 is drawn
 * as an ad row. Filtering by title replaces the displayed list; the listener is still given the
 * row's index in the source list, which is the list the callers index.
 */
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, IVolxAdapter<SongData> {
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; any flag value
     * other than 1 gives TYPE_ITEM.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_ADS = 1;
    private Context context;
    /**
     * The list the owner passed in, kept as given; click indexes are positions in it.
     */
    private ArrayList<SongData> songDataArrayList;
    /**
     * Starts as the same object as the source list and is only replaced, never edited, by the
     * filter.
     */
    private ArrayList<SongData> mDisplayedValues;
    private OnItemClickListner onItemClickListner;

    public void setItemClick(OnItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }

    public SongAdapter(Context context, ArrayList<SongData> songDataArrayList) {
        this.context = context;
        this.songDataArrayList = songDataArrayList;
        this.mDisplayedValues = songDataArrayList;
    }

    @Override
    public List<SongData> getList() {
        return mDisplayedValues;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the displayed list, so after filtering the type follows the filtered position.
        return mDisplayedValues.get(position).isAdsView() == 1 ? TYPE_ADS : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ADS) {
            return new AdsViewHolder(inflater.inflate(R.layout.item_ads, parent, false));
        }
        return new SongViewHolder(inflater.inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdsViewHolder) {
            FrameLayout container = ((AdsViewHolder) holder).ad_view_container;
            // Each bind builds and loads a fresh banner, so an ad row that scrolls back into view
            // requests a new ad.
            AdView adView = new AdView(context);
            adView.setAdUnitId(context.getString(R.string.adaptive_banner));
            // Adaptive banners take their width in dp: a 1080-pixel-wide screen at density 2.75
            // gives 392.7, and the int cast makes it 392.
            int widthDp = (int) (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density);
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp));
            // Clears the banner a recycled holder still carries, so only one banner sits in the
            // container.
            container.removeAllViews();
            container.addView(adView);
            // The load starts only after the banner is in the container.
            adView.loadAd(new AdRequest.Builder().build());
            return;
        }
        // Every holder that is not an ad holder was made as a SongViewHolder by
        // onCreateViewHolder.
        SongViewHolder songHolder = (SongViewHolder) holder;
        SongData songData = mDisplayedValues.get(position);
        Glide.with(context).load("content://media/external/audio/albumart/" + songData.getAlbumId()).error(R.drawable.placeholder)
                .into(songHolder.img_song);
        songHolder.txt_song_name.setText(songData.getSongTitle());
        songHolder.txt_song_artist.setText(songData.getSongArtistName());
        songHolder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListner != null) {
                    // indexOf returns the first equal entry, so a song listed twice reports its
                    // first index from either row.
                    onItemClickListner.onItemClick(songDataArrayList.indexOf(songData));
                }
            }
        });
        songHolder.img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListner != null) {
                    onItemClickListner.onMenuItemClick(songDataArrayList.indexOf(songData), v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDisplayedValues.size();
    }

    /**
     * A row of R.layout.item_song; the playlist rows use it too.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        /**
         * Package-visible so that PlaylistAdapter, in the same package, can fill the same views.
         */
        LinearLayout main_layout;
        ImageView img_song, img_menu;
        TextView txt_song_name, txt_song_artist;

        public SongViewHolder(View view) {
            super(view);
            main_layout = view.findViewById(R.id.main_layout);
            img_song = view.findViewById(R.id.img_song);
            img_menu = view.findViewById(R.id.img_menu);
            txt_song_name = view.findViewById(R.id.txt_song_name);
            txt_song_artist = view.findViewById(R.id.txt_song_artist);
        }
    }

    public static class AdsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the banner added in onBindViewHolder; it is private, but the enclosing adapter can
         * still reach it.
         */
        private FrameLayout ad_view_container;

        public AdsViewHolder(View view) {
            super(view);
            ad_view_container = view.findViewById(R.id.ad_view_container);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the list on the main thread and redraws every row, ad rows included, which
                // makes them load new banners.
                mDisplayedValues = (ArrayList<SongData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query restores the whole source list, count included.
                if (constraint == null || constraint.length() == 0) {
                    results.count = songDataArrayList.size();
                    results.values = songDataArrayList;
                } else {
                    String query = constraint.toString().toLowerCase();
                    ArrayList<SongData> filteredArrList = new ArrayList<>();
                    for (SongData songData : songDataArrayList) {
                        // Lower-casing both sides lets the query "LOVE" match "Endless love".
                        if (songData.getSongTitle().toLowerCase().contains(query)) {
                            filteredArrList.add(songData);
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
