package com.pelnotra.sneha.newvisulizer;

import android.content.Context;
import android.content.res.Resources;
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
        /**
         * Nothing reads the screen size, so none is kept.
         */
        public void getInfo(Context context, int newUsableScreenWidth, int newUsableScreenHeight) {
        }
    }
}
