package com.pelnotra.sneha.utils;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class MusicUtils {

    /**
     * The cover picture embedded in the audio file, or null when it has none or can't be read.
     */
    public static byte[] retrieveCover(String path) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(path);
            return metadataRetriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                metadataRetriever.release();
            } catch (IOException e) {
            }
        }
    }
}
