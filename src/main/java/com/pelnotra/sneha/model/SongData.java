/*
 * Carries one song's text metadata and two int flags, favourite and ads-view, both starting at 0.
 * It is Parcelable: writeToParcel writes the eight strings and then the two ints. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so both must change
 * together. A song's identity is its file path: equals and hashCode use only songPath.
 */
package com.pelnotra.sneha.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.volcaniccoder.volxfastscroll.ValueArea;

public class SongData implements Parcelable {
    public int isAdsView() {
        return isAdsView;
    }

    public void setAdsView(int adsView) {
        isAdsView = adsView;
    }

    /**
     * Plain int flag rather than boolean, defaulting to 0; it is written to the parcel last.
     */
    private int isAdsView = 0;

    private String songAlbumName;
    private String songArtistName;
    private String songPath;
    private String songDate;
    @ValueArea
    private String songTitle;
    private String songDuration;
    private String songSize;

    private int isFavourite = 0;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    private String albumId;

    /**
     * Reads fields in exactly the order writeToParcel writes them (eight strings, then
     * isFavourite, then isAdsView). A mismatch would shift every later value into the wrong field.
     */
    public SongData(Parcel in) {
        songAlbumName = in.readString();
        songArtistName = in.readString();
        songPath = in.readString();
        songDate = in.readString();
        songTitle = in.readString();
        songDuration = in.readString();
        songSize = in.readString();
        albumId = in.readString();
        isFavourite = in.readInt();
        isAdsView = in.readInt();
    }

    /**
     * Leaves every string null and both flags at 0 until setters fill them.
     */
    public SongData() {

    }

    /**
     * Parcelable needs this static field to rebuild instances, and arrays of them, when a Parcel
     * is unpacked.
     */
    public static final Creator<SongData> CREATOR = new Creator<SongData>() {
        @Override
        public SongData createFromParcel(Parcel in) {
            return new SongData(in);
        }

        @Override
        public SongData[] newArray(int size) {
            return new SongData[size];
        }
    };

    public int isFavourite() {
        return isFavourite;
    }

    public void setFavourite(int favourite) {
        isFavourite = favourite;
    }


    public String getSongAlbumName() {
        return songAlbumName;
    }

    public void setSongAlbumName(String songAlbumName) {
        this.songAlbumName = songAlbumName;
    }

    public String getSongArtistName() {
        return songArtistName;
    }

    public void setSongArtistName(String songArtistName) {
        this.songArtistName = songArtistName;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public String getSongDate() {
        return songDate;
    }

    public void setSongDate(String songDate) {
        this.songDate = songDate;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getSongDuration() {
        return songDuration;
    }

    public void setSongDuration(String songDuration) {
        this.songDuration = songDuration;
    }

    public String getSongSize() {
        return songSize;
    }

    public void setSongSize(String songSize) {
        this.songSize = songSize;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor reads back.
        dest.writeString(songAlbumName);
        dest.writeString(songArtistName);
        dest.writeString(songPath);
        dest.writeString(songDate);
        dest.writeString(songTitle);
        dest.writeString(songDuration);
        dest.writeString(songSize);
        dest.writeString(albumId);
        dest.writeInt(isFavourite);
        dest.writeInt(isAdsView);
    }
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof SongData) {
                // Needs this song's path to be non-null. Two songs with the same path are equal
                // even if their titles or other fields differ.
                return this.getSongPath().equals(((SongData) obj).getSongPath());
            }
            return false;
        }
        return false;
    }

    /** From the path alone, as equals compares. */
    @Override
    public int hashCode() {
        return songPath == null ? 0 : songPath.hashCode();
    }
}
