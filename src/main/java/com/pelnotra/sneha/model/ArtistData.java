/*
 * Plain holder for one artist: an id string, a name and the artist's songs. Only the name carries
 * volxfastscroll's ValueArea annotation, and the setter keeps the song list passed in rather than
 * copying it.
 */
package com.pelnotra.sneha.model;

import com.volcaniccoder.volxfastscroll.ValueArea;

import java.util.ArrayList;

public class ArtistData {
    private String artistId;
    @ValueArea
    private String artistName;
    private ArrayList<SongData> songData;

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public ArrayList<SongData> getSongData() {
        return songData;
    }

    public void setSongData(ArrayList<SongData> songData) {
        this.songData = songData;
    }
}
