package com.pelnotra.sneha.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.pelnotra.sneha.model.AlbumData;
import com.pelnotra.sneha.model.ArtistData;
import com.pelnotra.sneha.model.PlaylistData;
import com.pelnotra.sneha.model.SongData;

import java.util.ArrayList;

/**
 * State shared by every screen and the service: the scanned library, the playlists, the playback
 * flags and the preference names.
 */
public class Constant {
    public static ArrayList<SongData> songDataArrayList = new ArrayList<>();
    public static ArrayList<AlbumData> albumDataArrayList = new ArrayList<>();
    public static ArrayList<ArtistData> artistDataArrayList = new ArrayList<>();
    public static ArrayList<PlaylistData> playlist = new ArrayList<>();

    public static boolean isShuffleOn = false;
    public static boolean isRepeateOn = false;
    public static boolean isDeleteFile = false;
    public static boolean isAdsLoaded = false;
    /**
     * Visualizer type shown by VisulizerActivity.
     */
    public static int visualizerType = 0;
    /**
     * Audio session of the player, copied by the full player screen for the visualizer.
     */
    public static int audioSessionId = 0;
    public static Context context;

    /**
     * Preferences file of PreferenceUtils' string and favourite values, apart from its own file.
     */
    public static String sharePrefernce = "MusicPlayerData";
    public static final String SD_URI = "SD_URI";

    /**
     * The album art the media store keeps for an album, or null when it has none.
     */
    public static Bitmap getAlbumart(Context context, long albumId) {
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            return pfd == null ? null : BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
        } catch (Exception e) {
            return null;
        }
    }
}
