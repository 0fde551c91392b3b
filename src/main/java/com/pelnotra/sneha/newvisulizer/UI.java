package com.pelnotra.sneha.newvisulizer;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.pelnotra.sneha.utils.Constant;

/**
 * Screen measures and messages for the visualizer screen.
 */
public class UI {

    public UI() {
    }

    public static int dpToPxI(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Shows the message through the app's context kept in Constant.context.
     */
    public static void toast(int resId) {
        Toast.makeText(Constant.context, resId, Toast.LENGTH_SHORT).show();
    }

    public static class DisplayInfo {
        public int screenWidth, screenHeight, usableScreenWidth, usableScreenHeight;
        public boolean isLandscape;

        /**
         * Reads the screen size; a usable size of 0 means the whole screen.
         */
        public void getInfo(Context context, int newUsableScreenWidth, int newUsableScreenHeight) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            usableScreenWidth = newUsableScreenWidth > 0 ? newUsableScreenWidth : screenWidth;
            usableScreenHeight = newUsableScreenHeight > 0 ? newUsableScreenHeight : screenHeight;
            isLandscape = usableScreenWidth > usableScreenHeight;
        }
    }
}
