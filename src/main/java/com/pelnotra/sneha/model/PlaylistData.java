/*
 * Holds one playlist's title, size, song count as text, and its list of songs. Equality and
 * hashing both use the title alone, so two instances with the same title match in list lookups or
 * hash-based sets, whatever songs each holds.
 */
package com.pelnotra.sneha.model;

import com.volcaniccoder.volxfastscroll.ValueArea;

import java.util.ArrayList;

public class PlaylistData {


    @ValueArea
    public String title;
    public String size;
    /**
     * Package-private and not set by any constructor, so it stays null until setAllSong_data is
     * called.
     */
    ArrayList<SongData> allSong_data;
    public String noOfSongs;




    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public ArrayList<SongData> getAllSong_data() {
        return allSong_data;
    }

    public void setAllSong_data(ArrayList<SongData> allSong_data) {
        this.allSong_data = allSong_data;
    }

    public String getNoOfSongs() {
        return noOfSongs;
    }

    public void setNoOfSongs(String noOfSongs) {
        this.noOfSongs = noOfSongs;
    }

    @Override
    public String toString() {
        // Prints the whole song list, and each song shows as Object's default text, since SongData
        // does not override toString.
        return "PlaylistObject{" +
                "title='" + title + '\'' +
                ", noOfSongs='" + noOfSongs + '\'' +
                ", size='" + size + '\'' +
                ", allSong_data=" + allSong_data +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof PlaylistData) {
                // Needs this title to be non-null. Playlists with equal titles are equal even if
                // their songs, size or count differ.
                return getTitle().equals(((PlaylistData) obj).getTitle());
            }
            return false;
        }
        return false;
    }

    /** From the title alone, as equals compares. */
    @Override
    public int hashCode() {
        return title == null ? 0 : title.hashCode();
    }
}
