/*
 * Lets the user choose the app background from a two-column grid. A tap saves the chosen resource
 * id to preferences, where every screen reads it through PreferenceUtils.getBackground. This
 * screen applies the saved background in init() and again in onResume.
 */
package com.pelnotra.sneha.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.sneha.R;
import com.pelnotra.sneha.adapter.ChangeBackgroundAdapter;
import com.pelnotra.sneha.interfaces.OnItemClickListner;
import com.pelnotra.sneha.utils.PreferenceUtils;

public class ChangeWallpaperActivity extends AppCompatActivity {
    private RecyclerView recyclerview_change_wallpaper;
    private ChangeBackgroundAdapter changeBackgroundAdapter;
    private ImageView img_back;
    private LinearLayout layout_change_background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_background);
        init();
        click();
    }

    private void init() {
        // Same status-bar setup by API level as the other screens: translucent flag on 19 and 20,
        // layout behind the status bar from 19, and a transparent status-bar colour from 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        img_back=findViewById(R.id.img_back);
        layout_change_background=findViewById(R.id.layout_change_background);
        layout_change_background.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));
        recyclerview_change_wallpaper=findViewById(R.id.recyclerview_change_wallpaper);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getApplicationContext(),2);
        recyclerview_change_wallpaper.setLayoutManager(gridLayoutManager);
        // The adapter supplies the static background array that the click handler indexes into.
        changeBackgroundAdapter=new ChangeBackgroundAdapter(getApplicationContext());
        recyclerview_change_wallpaper.setAdapter(changeBackgroundAdapter);
        changeBackgroundAdapter.setItemClick(new OnItemClickListner() {
            @Override
            public void onItemClick(int position) {
                // Position indexes ChangeBackgroundAdapter.background directly, so grid order and
                // array order must match. This screen's own background does not change until its
                // next onResume.
                PreferenceUtils.saveBackground(getApplicationContext(),ChangeBackgroundAdapter.background[position]);
            }

            @Override
            public void onMenuItemClick(int position, View view) {

            }
        });

    }
    private void click(){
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
        // Reapplies the saved background whenever the screen comes back to the front.
        if(layout_change_background != null)
            layout_change_background.setBackgroundResource(PreferenceUtils.getBackground(getApplicationContext()));
    }
}
