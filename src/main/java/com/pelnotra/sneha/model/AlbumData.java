/*
 * Plain holder for one album: an id string, a name and the songs on it. Only the name carries
 * volxfastscroll's ValueArea annotation, and the setter keeps the song list passed in rather than
 * copying it.
 */
package com.pelnotra.sneha.model;

import com.volcaniccoder.volxfastscroll.ValueArea;

import java.util.ArrayList;

public class AlbumData {
    private String albumId;
    @ValueArea
    private String albumName;
    private ArrayList<SongData> songData;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public ArrayList<SongData> getSongData() {
        return songData;
    }

    public void setSongData(ArrayList<SongData> songData) {
        this.songData = songData;
    }
}
