/*
 * Stores a music service's playback state in Android SharedPreferences, using a separate
 * preference file for each value, named the same as the key stored in it. One process-wide
 * instance serves every caller and looks up the right file on each call through
 * getSharedPreferences. Song lists are saved as Gson JSON strings and rebuilt into
 * ArrayList<SongData> when read, while flags, the index and names use typed put and get calls with
 * fixed defaults. Setters write with apply, and the clear method writes with commit.
 */
package com.pelnotra.sneha.musicservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.sneha.model.SongData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MusicRepository {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static MusicRepository sInstance;
    public static final String PREF_ALL_MUSICS_LIST = "prefAllMusicsList";
    public static final String PREF_CURRENT_MUSIC_INDEX = "prefMusicIndex";
    public static final String PREF_SHUFFLE_STATE = "prefShuffleState";
    public static final String PREF_REPEAT_STATE = "prefRepeatState";
    public static final String PREF_SERVICE_BOUND = "prefServiceBound";
    public static final String PREF_PLAY_PAUSE_STATE = "prefPlayPauseState";
    private static final String PREF_CURRENT_MUSICS_LIST = "prefCurrentMusicsList";
    private static final String PREF_CURRENT_ALBUM_NAME = "prefCurrentAlbumName";
    private static final String PREF_CURRENT_ARTIST_NAME = "prefCurrentArtistName";
    /**
     * Held for the life of the singleton and used for every preference lookup.
     */
    private Context mContext;
    /**
     * Serves only as a scratch reference: each method that uses it first reassigns it to the file
     * it needs.
     */
    private SharedPreferences mSharedPreferences;

    private MusicRepository(Context context) {
        mContext = context;
    }

    /**
     * If the first call passes context A and a later call passes context B, both get the same
     * instance, which still holds A.
     */
    public static MusicRepository getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MusicRepository(context);
        }
        return sInstance;
    }

    /**
     * Save all musics list
     */
    public void setAllMusicsList(ArrayList<SongData> songDataArrayList) {
        // The JSON goes into its own file named prefAllMusicsList, under a key of the same name;
        // Gson turns a null list into the string "null", which reads back as null.
        mSharedPreferences = getSharedPreferences(PREF_ALL_MUSICS_LIST);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String list = gson.toJson(songDataArrayList);
        editor.putString(PREF_ALL_MUSICS_LIST, list);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after sees the new list.
        editor.apply();
    }

    /**
     * Save current musics list
     */
    public void setCurrentMusicsList(ArrayList<SongData> songDataArrayList) {
        mSharedPreferences = getSharedPreferences(PREF_CURRENT_MUSICS_LIST);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String list = gson.toJson(songDataArrayList);
        editor.putString(PREF_CURRENT_MUSICS_LIST, list);
        editor.apply();
    }

    /**
     * Save current music index
     */
    public void setCurrentMusicIndex(int index) {
        // The index is stored without any check against the size of the current list.
        SharedPreferences.Editor editor = getSharedPreferences(PREF_CURRENT_MUSIC_INDEX).edit();
        editor.putInt(PREF_CURRENT_MUSIC_INDEX, index).apply();
    }

    /**
     * Save current album name
     */
    public void setCurrentAlbumName(String albumName) {
        SharedPreferences.Editor editor = getSharedPreferences(PREF_CURRENT_ALBUM_NAME).edit();
        editor.putString(PREF_CURRENT_ALBUM_NAME, albumName).apply();
    }

    /**
     * Save current artist name
     */
    public void setCurrentArtistName(String artistName) {
        SharedPreferences.Editor editor = getSharedPreferences(PREF_CURRENT_ARTIST_NAME).edit();
        editor.putString(PREF_CURRENT_ARTIST_NAME, artistName).apply();
    }

    /**
     * Set shuffle state
     */
    public void setShuffleState(boolean shuffleState) {
        // Shuffle, repeat and service-bound flags each have their own file, so clearing one file
        // cannot affect the others.
        mSharedPreferences = getSharedPreferences(PREF_SHUFFLE_STATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREF_SHUFFLE_STATE, shuffleState).apply();
    }

    /**
     * Return shuffle state
     */
    public boolean getShuffleState() {
        mSharedPreferences = getSharedPreferences(PREF_SHUFFLE_STATE);
        return mSharedPreferences.getBoolean(PREF_SHUFFLE_STATE, false);
    }

    /**
     * Set repeat state
     */
    public void setRepeatState(boolean repeatState) {
        mSharedPreferences = getSharedPreferences(PREF_REPEAT_STATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREF_REPEAT_STATE, repeatState).apply();
    }

    /**
     * Return repeat state
     */
    public boolean getRepeatState() {
        mSharedPreferences = getSharedPreferences(PREF_REPEAT_STATE);
        return mSharedPreferences.getBoolean(PREF_REPEAT_STATE, false);
    }

    /**
     * Set service state
     */
    public void setServiceBound(boolean serviceBound) {
        mSharedPreferences = getSharedPreferences(PREF_SERVICE_BOUND);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREF_SERVICE_BOUND, serviceBound).apply();
    }

    /**
     * Return service state
     */
    public boolean getServiceBound() {
        mSharedPreferences = getSharedPreferences(PREF_SERVICE_BOUND);
        return mSharedPreferences.getBoolean(PREF_SERVICE_BOUND, false);
    }

    /**
     * Set play pause state
     */
    public void setPlayPauseSate(String state) {
        mSharedPreferences = getSharedPreferences(PREF_PLAY_PAUSE_STATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PREF_PLAY_PAUSE_STATE, state).apply();
    }

    /**
     * Return current play pause state
     */
    public String getPlayPauseSate() {
        mSharedPreferences = getSharedPreferences(PREF_PLAY_PAUSE_STATE);
        // Returns "play" when nothing has been stored, including after the clear method has run.
        return mSharedPreferences.getString(PREF_PLAY_PAUSE_STATE, "play");
    }

    /**
     * Return all musics list
     */
    public ArrayList<SongData> getAllMusicsList() {
        mSharedPreferences = getSharedPreferences(PREF_ALL_MUSICS_LIST);
        Gson gson = new Gson();
        // A null default means that when no list was ever saved, Gson's fromJson returns null, so
        // callers receive null rather than an empty list.
        String json = mSharedPreferences.getString(PREF_ALL_MUSICS_LIST, null);
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds SongData
        // elements instead of generic maps.
        Type type = new TypeToken<ArrayList<SongData>>() {
        }.getType();
        ArrayList<SongData> songDataArrayList = gson.fromJson(json, type);
        return songDataArrayList;
    }

    /**
     * Return current musics list
     */
    public ArrayList<SongData> getCurrentMusicsList() {
        mSharedPreferences = getSharedPreferences(PREF_CURRENT_MUSICS_LIST);
        Gson gson = new Gson();
        // Same null behaviour as the all-musics getter, and also the result after the clear method
        // empties this file.
        String json = mSharedPreferences.getString(PREF_CURRENT_MUSICS_LIST, null);
        Type type = new TypeToken<ArrayList<SongData>>() {
        }.getType();
        ArrayList<SongData> songDataArrayList = gson.fromJson(json, type);
        return songDataArrayList;
    }

    /**
     * Return current music index
     */
    public int getCurrentMusicIndex() {
        mSharedPreferences = getSharedPreferences(PREF_CURRENT_MUSIC_INDEX);
        // -1 means no index has been stored, for example on first launch or after clearing.
        return mSharedPreferences.getInt(PREF_CURRENT_MUSIC_INDEX, -1);
    }

    /**
     * Return current album name
     */
    public String getCurrentAlbumName() {
        mSharedPreferences = getSharedPreferences(PREF_CURRENT_ALBUM_NAME);
        // An empty string is returned when no album name has been saved.
        return mSharedPreferences.getString(PREF_CURRENT_ALBUM_NAME, "");
    }

    /**
     * Return current artist name
     */
    public String getCurrentArtistName() {
        mSharedPreferences = getSharedPreferences(PREF_CURRENT_ARTIST_NAME);
        return mSharedPreferences.getString(PREF_CURRENT_ARTIST_NAME, "");
    }

    private SharedPreferences getSharedPreferences(String prefName) {
        // MODE_PRIVATE keeps the file readable only by this app; the file name is also used as the
        // key by every caller here.
        return mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Clear the cached playback state preferences (the all musics list is kept)
     */
    public void clearCashedAllMusicsList() {
        // Collects eight state files; the all-musics file is left out, so the song library
        // survives the clear.
        List<SharedPreferences> mSharedPreferencesList = new ArrayList<>();
        mSharedPreferencesList.add(getSharedPreferences(PREF_CURRENT_MUSIC_INDEX));
        mSharedPreferencesList.add(getSharedPreferences(PREF_CURRENT_ALBUM_NAME));
        mSharedPreferencesList.add(getSharedPreferences(PREF_CURRENT_ARTIST_NAME));
        mSharedPreferencesList.add(getSharedPreferences(PREF_CURRENT_MUSICS_LIST));
        mSharedPreferencesList.add(getSharedPreferences(PREF_SHUFFLE_STATE));
        mSharedPreferencesList.add(getSharedPreferences(PREF_REPEAT_STATE));
        mSharedPreferencesList.add(getSharedPreferences(PREF_SERVICE_BOUND));
        mSharedPreferencesList.add(getSharedPreferences(PREF_PLAY_PAUSE_STATE));
        for (int i = 0; i < mSharedPreferencesList.size(); i++) {
            SharedPreferences.Editor editor = mSharedPreferencesList.get(i).edit();
            // clear removes every key in that file, and all of these files hold only one key.
            editor.clear();
            // commit writes synchronously, so once this returns, the getters give their defaults:
            // index -1, names "", current list null, flags false and play/pause "play".
            editor.commit();
        }
    }
}
