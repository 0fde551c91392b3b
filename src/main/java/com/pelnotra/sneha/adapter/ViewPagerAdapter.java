/*
 * Supplies the four main-screen tab fragments and their titles to a ViewPager. The fragments are
 * created once, along with the adapter; instantiateItem then stores whichever fragment the
 * fragment manager really attaches, so the public array points at the live tabs for callers that
 * reach into it. Only the tab on screen is resumed.
 */
package com.pelnotra.sneha.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelnotra.sneha.R;
import com.pelnotra.sneha.fragment.AlbumFragment;
import com.pelnotra.sneha.fragment.ArtistFragment;
import com.pelnotra.sneha.fragment.PlaylistFragment;
import com.pelnotra.sneha.fragment.SongsFragment;

/**
 * The main screen's tabs, in the order of R.array.tab_array.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * The array's order sets the tab order and must match the title array; getCount reads its
     * length.
     */
    public Fragment[] fragments = {new SongsFragment(), new ArtistFragment(), new AlbumFragment(), new PlaylistFragment()};
    private String[] titles;

    public ViewPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        titles = context.getResources().getStringArray(R.array.tab_array);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The base class calls this only when the manager holds no fragment for this position yet.
        return fragments[position];
    }

    /**
     * A fragment the manager restored is the one shown, so it replaces the new instance here.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        fragments[position] = (Fragment) super.instantiateItem(container, position);
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the resource array directly, so it needs at least as many entries as there are
        // fragments.
        return titles[position];
    }
}
