package com.pelnotra.sneha.adapter;

import android.content.Context;

import com.pelnotra.sneha.model.SongData;

import java.util.ArrayList;

/**
 * The songs of one album, artist, playlist or the playing queue, drawn like the Songs tab.
 */
public class AlbumSongAdapter extends SongAdapter {

    public AlbumSongAdapter(Context context, ArrayList<SongData> songDataArrayList) {
        super(context, songDataArrayList);
    }
}
