/*
 * Named getters and setters over three preference stores, each getter supplying a default for an
 * unset key. The store named by `sharePrefernce` holds the last position, the background and the
 * equalizer settings. The store named by `Constant.sharePrefernce` holds arbitrary strings and the
 * favourite ints. The default shared preferences hold the playlists' JSON under "ALL_SONG". Every
 * setter uses `apply()` except `setSongData`, which uses `commit()`.
 */
package com.pelnotra.sneha.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelnotra.sneha.R;

public class PreferenceUtils {

    /**
     * Names the store used by the position, background and equalizer methods; the string and
     * favourite methods open `Constant.sharePrefernce` instead.
     */
    public static String sharePrefernce = "MusicPlayer";

    public static void setlastPosition(Context context, int position){
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefernce, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("lastpos",position);
        editor.apply();
    }

    /**
     * Returns 0 until `setlastPosition` has run.
     */
    public static int getlastPosition(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefernce,Context.MODE_PRIVATE);
        return sharedPreferences.getInt("lastpos",0);
    }

    public static void saveStringData(Context context, String key,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.sharePrefernce, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.apply();
    }

    /**
     * Returns "" for an unset key; `Function.getDocumentFile` treats that as "no tree URI saved".
     */
    public static String getStringData(Context context,String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.sharePrefernce,Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,"");

    }

    /**
     * Writes with `commit()`, which writes to disk before returning, unlike the `apply()` calls
     * elsewhere. The value is the playlists' JSON, or "" when there are none.
     */
    public static void setSongData(Context context, String playlistdata) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ALL_SONG", playlistdata).commit();

    }

    /**
     * "" means no playlists have been saved; callers test for it before parsing.
     */
    public static String getSongData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ALL_SONG", "");
    }

    public static void saveFavouriteData(Context context,String key,int value){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.sharePrefernce, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.apply();
    }

    /**
     * An unset key reads as 0.
     */
    public static int getFavouriteData(Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.sharePrefernce,Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key,0);

    }

    public static void saveBackground(Context context, int background){
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefernce, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("background",background);
        editor.apply();
    }

    /**
     * Falls back to `R.drawable.wallpaper1` when no background has been saved.
     */
    public static int getBackground(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefernce,Context.MODE_PRIVATE);
        return sharedPreferences.getInt("background", R.drawable.wallpaper1);
    }

    public static void setEqualizer(Context context, boolean enabled){
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefernce, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("Equalizer",enabled);
        editor.apply();
    }

    /**
     * Unlike the other flags, this defaults to true, so the equalizer counts as on until
     * `setEqualizer(false)` is stored.
     */
    public static boolean getEqualizer(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefernce,Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("Equalizer",true);
    }



    public static void saveEquilizer(Context context, int equilizer){
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefernce, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("equilizer",equilizer);
        editor.apply();
    }

    /**
     * The stored int and the band level and band value below all default to 0 until first saved.
     */
    public static int getEquilizer(Context context ){
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefernce,Context.MODE_PRIVATE);
        return sharedPreferences.getInt("equilizer",0);
    }

    public static void saveEquilizerBandLevel(Context context, int bandLevel){
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefernce, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("bandlevel",bandLevel);
        editor.apply();
    }

    public static int getEquilizerBandLevel(Context context ){
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefernce,Context.MODE_PRIVATE);
        return sharedPreferences.getInt("bandlevel",0);
    }


    public static void saveEquilizerBandValue(Context context, int BandValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefernce, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("bandvalue",BandValue);
        editor.apply();
    }

    public static int getEquilizerBandValue(Context context ){
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePrefernce,Context.MODE_PRIVATE);
        return sharedPreferences.getInt("bandvalue",0);
    }



}
