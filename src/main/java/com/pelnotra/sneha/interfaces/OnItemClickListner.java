/*
 * Callbacks for an item click by position, and for a menu click by position with its view.
 */
package com.pelnotra.sneha.interfaces;

import android.view.View;

public interface OnItemClickListner {
    void onItemClick(int pos);
    void onMenuItemClick(int pos, View view);
}
