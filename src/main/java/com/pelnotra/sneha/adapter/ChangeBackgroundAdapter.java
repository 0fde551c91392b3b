/*
 * Shows a fixed grid of bundled wallpaper drawables and marks the one currently chosen. The marked
 * wallpaper starts from PreferenceUtils.getBackground and is compared by drawable id against each
 * tile. Tapping a tile reports its position to the optional listener, moves the mark to that tile,
 * and redraws the grid; this adapter does not write the choice back to preferences itself.
 */
package com.pelnotra.sneha.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.sneha.R;
import com.pelnotra.sneha.interfaces.OnItemClickListner;
import com.pelnotra.sneha.utils.PreferenceUtils;

public class ChangeBackgroundAdapter extends RecyclerView.Adapter<ChangeBackgroundAdapter.MyViewHolder> {
    private static final String TAG = "ImageAdapter";
    private Context context;
    private OnItemClickListner onItemClickListner;
    /**
     * Drawable ids in display order; a tile's position indexes this array, and getItemCount is its
     * length (17 entries).
     */
    public static int[] background={R.drawable.wallpaper1,R.drawable.wallpaper2,R.drawable.wallpaper3,
            R.drawable.wallpaper4,R.drawable.wallpaper5,R.drawable.wallpaper6,R.drawable.wallpaper7,R.drawable.wallpaper8,
            R.drawable.wallpaper9,R.drawable.wallpaper10,R.drawable.wallpaper12,R.drawable.wallpaper13,R.drawable.wallpaper14,
            R.drawable.wallpaper15,R.drawable.wallpaper16,R.drawable.wallpaper17,R.drawable.wallpaper18};


    /**
     * Id of the wallpaper shown as selected. The tile matching it gets the overlay, and if the
     * value matches none of the ids, no tile is marked.
     */
    private int currentbackground;

    public void setItemClick(OnItemClickListner onItemClickListner){
        this.onItemClickListner=onItemClickListner;
    }

    public ChangeBackgroundAdapter(Context context){
        this.context=context;
        currentbackground= PreferenceUtils.getBackground(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_change_background,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.img_background.setImageResource(background[position]);

        // Visibility is set in both branches because holders are recycled, and a reused view could
        // otherwise keep an old mark.
        if(currentbackground==background[position]){
            holder.layout_select.setVisibility(View.VISIBLE);
        }else{
            holder.layout_select.setVisibility(View.GONE);
        }

        holder.img_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListner!=null){
                    // The listener runs before the local mark moves, so it receives the tapped
                    // position while currentbackground still holds the previous choice.
                    onItemClickListner.onItemClick(position);
                }
                currentbackground=background[position];
                // A full refresh is needed because both the old and the new tile must change their
                // overlay.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return background.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_background;
        private RelativeLayout layout_select;

        public MyViewHolder(View view) {
            super(view);

            img_background = view.findViewById(R.id.img_background);
            layout_select = view.findViewById(R.id.layout_select);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int displayWidth = displayMetrics.widthPixels;
            int displayHeight = displayMetrics.heightPixels;

            // The image and the overlay get identical sizes so the overlay covers the tile
            // exactly; on a 1080 by 2340 screen each is 540 wide and (int)(2340/2.5)=936 high.
            img_background.getLayoutParams().height = (int) (displayHeight / 2.5);
            img_background.getLayoutParams().width = displayWidth / 2;
            img_background.requestLayout();

            layout_select.getLayoutParams().height = (int) (displayHeight / 2.5);
            layout_select.getLayoutParams().width = displayWidth / 2;
            layout_select.requestLayout();
        }
    }
}
