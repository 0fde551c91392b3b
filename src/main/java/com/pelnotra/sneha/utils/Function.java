/*
 * Static helpers behind the song actions: setting a ringtone, showing a details dialog, sharing,
 * deleting files, and adding songs to playlists. Deletion runs through `deleteFile`, which removes
 * the path recursively with `java.io` first. If that fails on a removable volume, it falls back to
 * a `DocumentFile` reached from the tree URI stored under `Constant.SD_URI`. Playlists are held
 * twice, in the in-memory `Constant.playlist` and in the static `playlist` parsed from the JSON
 * that `PreferenceUtils` keeps under "ALL_SONG". The playlist methods update both lists and write
 * the static copy back as JSON.
 */
package com.pelnotra.sneha.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.sneha.R;
import com.pelnotra.sneha.activity.MainActivity;
import com.pelnotra.sneha.model.AlbumData;
import com.pelnotra.sneha.model.ArtistData;
import com.pelnotra.sneha.model.PlaylistData;
import com.pelnotra.sneha.model.SongData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Function {


    /**
     * Shared by every JSON read and write here; `type` is the generic `List<PlaylistData>` type
     * that Gson needs to rebuild the saved playlists.
     */
    public static Gson gson = new Gson();
    public static Type type = new TypeToken<List<PlaylistData>>() {
    }.getType();
    /**
     * The playlists as last parsed from preferences by `addtoplaylist` or
     * `CreatePlaylistForArtist`, kept apart from `Constant.playlist`; the create and add paths
     * change both and serialize this one.
     */
    static ArrayList<PlaylistData> playlist = new ArrayList<>();
    private static String TAG = "Function";

    /**
     * On Q and later this inserts a fresh MediaStore row and copies the file's bytes into it
     * through the content resolver. Below Q the row points at the existing file through the DATA
     * column. Either way the new row's URI becomes the default ringtone, and setting it requires
     * the app to hold the write-settings permission. On Q and later a failed copy leaves the
     * ringtone as it was and shows no toast.
     */
    public static void SetAsRingtone(Context context, SongData song) {
        File file = new File(song.getSongPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // If the insert returns null, `openOutputStream` throws, the outer catch returns, and
            // neither the ringtone nor the toast is changed.
            Uri newUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream outputStream = null;
            try {
                outputStream = context.getContentResolver().openOutputStream(newUri);
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                    buf.read(bytes, 0, bytes.length);
                    outputStream.write(bytes);
                    outputStream.close();
                    outputStream.flush();
                } catch (IOException e) {
                    return;
                }
            } catch (Exception e) {
                return;
            } finally {
                try {
                    if (outputStream != null) outputStream.close();
                } catch (Exception ex) {
                }
            }
            // Reached only after the copy has succeeded, since both catch blocks return first.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);


        } else {
            // Below Q the row refers to the file by path, so any row already holding this path is
            // deleted first to keep the insert from adding a second row for it.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            Uri newUri = context.getContentResolver().insert(uri, values);

            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        }
        Toast.makeText(context, "Ringtone set sucessfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the MediaStore `_ID` of the audio row whose DATA column equals `path`. It returns
     * null for a null path, for no matching row, or when the query throws; the cursor is closed on
     * both paths that reach it.
     */
    public static String getIdFromContentUri(Context context, String path) {

        if (path == null) return null;
        try {
            String[] projection = {MediaStore.Audio.Media._ID};
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Audio.Media.DATA + " = ?",
                    new String[]{path}, null);
            // If found, then get Id...
            if (cursor != null && cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex(projection[0]));
                cursor.close();
                return id;
            }
            if (cursor != null) cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds and shows a dialog from `R.layout.songdetail` with the song's title, album, artist,
     * duration, file size and path; the size line keeps its layout text when the file is missing.
     * The view ids do not match what they show: `mimetype` holds the size, `date` the path,
     * `width` the artist and `height` the duration.
     */
    public static void showDialogOptions(Context mContext, SongData song) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        TextView txt_cancel;
        TextView filesize;
        TextView date;
        TextView name;
        TextView path;
        TextView width;
        TextView height;


        TextView description = new TextView(mContext);
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.songdetail, null);
        txt_cancel = promptsView.findViewById(R.id.txt_cancel);
        filesize = promptsView.findViewById(R.id.mimetype);
        date = promptsView.findViewById(R.id.date);
        name = promptsView.findViewById(R.id.text);
        name.setText("Song : " + song.getSongTitle());
        path = promptsView.findViewById(R.id.path);
        path.setText("Album : " + song.getSongAlbumName());
        width = promptsView.findViewById(R.id.width);
        width.setText("Artist : " + song.getSongArtistName());
        height = promptsView.findViewById(R.id.height);
        // `getSongDuration()` must be a whole number of milliseconds as a string; otherwise
        // `parseInt` throws and no dialog is shown.
        height.setText("Time : " + getDuration(Integer.parseInt(song.getSongDuration())));
        File file = new File(song.getSongPath());
        if (file.exists()) {
            double bytes = file.length();
            Log.e("filesize", bytes + "    " + (bytes / 1024));
            // Switches to MB from 1024 KB up, printed with at most two decimals: 3,145,728 bytes
            // is 3072 KB, so it shows "3 MB", while 512,000 bytes shows "500 KB".
            if ((bytes / 1024) >= 1024) {

                filesize.setText("Size : " + new DecimalFormat("##.##").format(bytes / (1024 * 1024)) + " MB");

            } else {
                filesize.setText("Size : " + new DecimalFormat("##.##").format(bytes / 1024) + " KB");


            }

        }
        date.setText("Path : " + song.getSongPath());

        builder.setView(promptsView);
        final AlertDialog alertDialog = builder.create();
        // Display the custom alert dialog on interface
        alertDialog.show();
        // The window exists once `show()` has run; the transparent background leaves only the
        // inflated layout's own background visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops the hour field when it is
     * zero. For example, 3,725,000 ms is 3725 s, giving hour 1, minute 2 and second 5, so
     * "1:02:05". 125,000 ms gives "02:05". Digits follow the default locale.
     */
    public static String getDuration(int durationInMs) {
        int second = (durationInMs / 1000) % 60;
        int minute = (durationInMs / 1000) / 60 % 60;
        int hour = (durationInMs / 1000) / 3600;
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        formatBuilder.setLength(0);
        if (hour > 0) {
            return formatter.format("%d:%02d:%02d", hour, minute, second).toString();
        } else {
            return formatter.format("%02d:%02d", minute, second).toString();
        }
    }

    /**
     * Sends the file at `path` through a chooser as an audio stream, with a store link in the text
     * and the app name as the subject.
     */
    public static void share(Context mContext, String path) {
        Log.d(TAG, "share: " + path);
        // The authority is the package name plus ".provider". `FileProvider` throws
        // `IllegalArgumentException` when no provider with that authority covers the file's
        // directory.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(path));

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("audio/*");

        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.putExtra(Intent.EXTRA_TEXT, "Download " + " From PlayStore  " + "http://play.google.com/store/apps/details?id=" + mContext.getPackageName());
        i.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));

        mContext.startActivity(Intent.createChooser(i, "Share Audio Clip"));
    }

    /**
     * Deletes a file or a whole folder tree and reports whether it is gone. A true result from the
     * recursive delete counts as success. Otherwise, on Lollipop and later, a file on a removable
     * volume is deleted through its `DocumentFile`, and that result is returned. In every other
     * case the answer is whether the path still exists.
     */
    public static final boolean deleteFile(File file, Context cnt) {

        boolean deletedAll = deleteFilesInFolder(file, cnt);

        // `deleteFilesInFolder` has already removed the path when it returns true, so this
        // `file.delete()` then returns false and `deletedAll` decides.
        if (file.delete() || deletedAll) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Storage Access Framework
                if (isOnExtSdCard(file, cnt)) {
                    DocumentFile document = getDocumentFile(file, false, cnt);
                    return document != null && document.delete();
                }
            }

        }
        // Reached when both deletes failed on a path outside the removable volumes, or below
        // Lollipop.
        return !file.exists();
    }

    public static boolean isOnExtSdCard(final File file, Context c) {
        return getExtSdCardFolder(file, c) != null;
    }

    /**
     * Returns the removable-volume root whose path starts the file's canonical path, or null when
     * none matches or the path cannot be made canonical.
     */
    public static String getExtSdCardFolder(final File file, Context c) {
        String[] extSdPaths = getExtSdCardPaths(c);
        try {
            for (int i = 0; i < extSdPaths.length; i++) {
                if (file.getCanonicalPath().startsWith(extSdPaths[i])) {
                    return extSdPaths[i];
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Derives the root of each removable volume from the app's per-volume files directories,
     * skipping null entries and the primary one returned by `getExternalFilesDir`.
     */
    public static String[] getExtSdCardPaths(Context c) {
        List<String> paths = new ArrayList<>();
        for (File file : ContextCompat.getExternalFilesDirs(c, "external")) {
            if (file != null && !file.equals(c.getExternalFilesDir("external"))) {
                // A directory such as "/storage/ABCD-1234/Android/data/<package>/files/external"
                // is cut at "/Android/data", leaving "/storage/ABCD-1234".
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("FileUtils", "Unexpected external manager dir: " + file.getAbsolutePath());
                } else {
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        // Keep non-canonical path.
                    }
                    paths.add(path);
                }
            }
        }
        // With no secondary volume found, the list falls back to this single fixed path, so the
        // array is never empty.
        if (paths.isEmpty()) paths.add("/storage/sdcard1");
        return paths.toArray(new String[0]);
    }

    /**
     * Maps a file on a removable volume to a `DocumentFile` under the tree URI saved in
     * preferences. Missing folders along the way are created, and so is the final file unless
     * `isDirectory` is false and it already exists. It returns null when the file is on no
     * removable volume, its path cannot be made canonical, or no tree URI is saved.
     */
    public static DocumentFile getDocumentFile(final File file, final boolean isDirectory, Context c) {
        String baseFolder = getExtSdCardFolder(file, c);
        boolean originalDirectory = false;
        if (baseFolder == null) {
            return null;
        }
        String relativePath = null;
        try {
            String fullPath = file.getCanonicalPath();
            if (!baseFolder.equals(fullPath)) {
                // Skips the root plus its separator: a root of "/storage/ABCD-1234" and a file at
                // "/storage/ABCD-1234/Music/a.mp3" give "Music/a.mp3".
                relativePath = fullPath.substring(baseFolder.length() + 1);
            } else {
                originalDirectory = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception f) {
            originalDirectory = true;
        }
        // `getStringData` returns "" for an unset key, which the check below turns into a null
        // result.
        String treeUriString = PreferenceUtils.getStringData(c, Constant.SD_URI);
        Log.d(TAG, "getDocumentFile: " + treeUriString);
        Uri treeUri = null;
        if (treeUriString != null && !TextUtils.isEmpty(treeUriString)) {
            treeUri = Uri.parse(treeUriString);
        }
        if (treeUri == null) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(c, treeUri);
        if (originalDirectory) {
            return document;
        }
        // Walk down the tree, creating missing directories and the final file as needed
        String[] parts = relativePath.split("\\/");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] == null) continue;
            if (document != null) {
                DocumentFile nextDocument = document.findFile(parts[i]);

                if (nextDocument == null) {
                    if ((i < parts.length - 1) || isDirectory) {
                        nextDocument = document.createDirectory(parts[i]);
                    } else {
                        nextDocument = document.createFile("image", parts[i]);
                    }
                }
                document = nextDocument;
            }
        }
        return document;
    }

    /**
     * Deletes `parent` and, when it is a directory, everything below it depth first. It returns
     * true only when `parent` itself was deleted and false for null.
     */
    public static final boolean deleteFilesInFolder(File parent, Context cnt) {

        if (parent == null) {
            return false;
        }

        if (parent.isDirectory()) {
            File[] children = parent.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored; a child that survives leaves the directory
                    // non-empty, so the `parent.delete()` below fails and the method returns
                    // false.
                    deleteFilesInFolder(child, cnt);
                }
            }

            if (!parent.delete()) {
                return false;
            }
        } else {
            if (!parent.delete()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Saves the user's playlists, "" when none is left. The Favourite row is left out: it is
     * rebuilt from the per-song flags.
     */
    public static void savePlaylists(Context context) {
        // Works on a copy so the Favourite row stays in `Constant.playlist`; the probe carries
        // only the title, so removal rests on how `PlaylistData` compares rows.
        ArrayList<PlaylistData> saved = new ArrayList<>(Constant.playlist);
        PlaylistData favourite = new PlaylistData();
        favourite.setTitle("Favourite");
        saved.remove(favourite);
        // The empty string is the "no playlists" marker that `addtoplaylist` and
        // `CreatePlaylistForArtist` test for before parsing.
        PreferenceUtils.setSongData(context, saved.isEmpty() ? "" : gson.toJson(saved));
    }

    /**
     * Removes a deleted song from the songs, albums, artists and playlists, drops the groups left
     * empty and saves the playlists.
     */
    public static void removeDeletedSong(Context context, SongData song) {
        // Removal goes through the iterator so groups can be dropped while the list is being
        // walked.
        for (Iterator<AlbumData> iterator = Constant.albumDataArrayList.iterator(); iterator.hasNext(); ) {
            ArrayList<SongData> songs = iterator.next().getSongData();
            songs.remove(song);
            if (songs.isEmpty()) iterator.remove();
        }
        for (Iterator<ArtistData> iterator = Constant.artistDataArrayList.iterator(); iterator.hasNext(); ) {
            ArrayList<SongData> songs = iterator.next().getSongData();
            songs.remove(song);
            if (songs.isEmpty()) iterator.remove();
        }
        for (Iterator<PlaylistData> iterator = Constant.playlist.iterator(); iterator.hasNext(); ) {
            PlaylistData playlistData = iterator.next();
            playlistData.getAllSong_data().remove(song);
            // The stored count is a string and is refreshed from the list size after each removal.
            playlistData.setNoOfSongs(String.valueOf(playlistData.getAllSong_data().size()));
            if (playlistData.getAllSong_data().isEmpty()) iterator.remove();
        }
        savePlaylists(context);
        Constant.songDataArrayList.remove(song);
    }

    /**
     * Reloads the saved playlists into `playlist`, then shows a popup at `anchor` with one item
     * per playlist title plus "Create Playlist". Choosing a title appends the song to that
     * playlist in both lists and saves the JSON, unless the song is already in it. Choosing
     * "Create Playlist" opens the naming dialog.
     */
    public static void addtoplaylist(Activity context, SongData song, View anchor) {

        if (!PreferenceUtils.getSongData(context).equalsIgnoreCase("")) {

            playlist = gson.fromJson(PreferenceUtils.getSongData(context), type);

        } else {
            playlist = new ArrayList<>();
        }

        ArrayList<SongData> allSongObjects = new ArrayList<>();
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(context, R.style.AppTheme_PopupOverlay), anchor);

        List<String> playlist1 = new ArrayList<>();
        if (playlist.size() > 0) {
            for (int i = 0; i < playlist.size(); i++) {
                playlist1.add(playlist.get(i).getTitle());
                // Every item shares id 1, so the click handler tells them apart by title alone.
                popup.getMenu().add(Menu.NONE, 1, 0, playlist1.get(i));
            }
        }
        playlist1.add("Create Playlist");
        Log.e("", String.valueOf(playlist1));
        popup.getMenu().add(Menu.NONE, 1, 0, "Create Playlist");

        popup.show();

        if (playlist1.size() > 0) {
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    String playlistname = item.toString();
                    if (playlistname.equals("Create Playlist")) {

                        CreatePlaylist(context, song);

                        return true;
                    } else {
                        PlaylistData data = new PlaylistData();
                        allSongObjects.add(song);
                        data.setTitle(playlistname);
                        // The probe carries only the title, so finding the chosen playlist in
                        // either list depends on how `PlaylistData` compares rows.
                        if (playlist.contains(data)) {
                            if (playlist.indexOf(data) != -1) {
                                if (!playlist.get(playlist.indexOf(data)).getAllSong_data().contains(song)) {
                                    Log.d("TAG", "onMenuItemClick: " + playlist.get(playlist.indexOf(data)).getNoOfSongs() + "     " + allSongObjects.size());

                                    // `allSongObjects` holds only this song, so the count grows by
                                    // one: a stored "4" becomes "5".
                                    int size = Integer.parseInt(playlist.get(playlist.indexOf(data)).getNoOfSongs()) + (allSongObjects.size());
                                    Log.d("TAG", "onMenuItemClick: " + size);
                                    playlist.get(playlist.indexOf(data)).setNoOfSongs(String.valueOf(size));
                                    playlist.get(playlist.indexOf(data)).getAllSong_data().addAll(allSongObjects);

                                    // `Constant.playlist` is updated as well so the in-memory
                                    // lists match what is written below.
                                    Constant.playlist.get(Constant.playlist.indexOf(data)).setNoOfSongs(String.valueOf(size));
                                    Constant.playlist.get(Constant.playlist.indexOf(data)).getAllSong_data().addAll(allSongObjects);
                                    Log.d(TAG, "onClick: " + playlist.size());
                                    Toast.makeText(context, "Song added into" + playlistname + "playlist", Toast.LENGTH_SHORT).show();
                                    PreferenceUtils.setSongData(context, gson.toJson(playlist));
                                }
                            }
                        }
                    }
                    return true;

                }

            });
        }
    }

    /**
     * Opens a dialog that names a new playlist holding only `song`. An empty name shows a toast
     * and closes the dialog. A name already in `Constant.playlist` shows a toast and leaves the
     * dialog open. Otherwise the playlist is added to both lists and `playlist` is saved as JSON.
     */
    public static void CreatePlaylist(final Activity activity, SongData song) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_layout, null);
        Button btn_save = dialogView.findViewById(R.id.btn_save);
        Button btn_cancle = dialogView.findViewById(R.id.btn_cancle);
        final EditText edt = dialogView.findViewById(R.id.edt_playlist_name);
        final ArrayList<SongData> allSongObjects = new ArrayList<>();
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String result = edt.getText().toString();
                Log.d("zvczxvzx", "User name: " + result);

                // `matches("")` is true only for an empty name; a name made of spaces passes.
                if (result.matches("")) {
                    Toast.makeText(activity, "Enter Playlylist name", Toast.LENGTH_SHORT).show();

                    alertDialog.dismiss();
                } else {
                    PlaylistData data = new PlaylistData();
                    data.setTitle(result);
                    if (Constant.playlist.contains(data)) {
                        Toast.makeText(activity, "Playlist already created", Toast.LENGTH_SHORT).show();
                    } else {
                        PlaylistData newPlaylist = new PlaylistData();
                        allSongObjects.add(song);
                        newPlaylist.setTitle(result);
                        newPlaylist.setNoOfSongs(String.valueOf(allSongObjects.size()));
                        newPlaylist.setAllSong_data(allSongObjects);
                        Constant.playlist.add(newPlaylist);
                        Log.d(TAG, "onClick:pl " + Constant.playlist.size());
                        // `playlist` is not reloaded here, so what is saved is whatever
                        // `addtoplaylist` or `CreatePlaylistForArtist` last loaded, plus this
                        // playlist.
                        playlist.add(newPlaylist);
                        Log.d(TAG, "onClick: " + playlist.size());
                        PreferenceUtils.setSongData(activity, gson.toJson(playlist));
                        alertDialog.dismiss();
                        Toast.makeText(activity, "Song added into" + result + "playlist", Toast.LENGTH_SHORT).show();


                        MainActivity.hideKeyboard(activity);
                    }
                }


            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Like `CreatePlaylist`, but it first reloads `playlist` from preferences and fills the new
     * playlist with every song in `songData`. On success it closes the dialog without a toast.
     */
    public static void CreatePlaylistForArtist(final Activity activity, ArrayList<SongData> songData) {

        if (!PreferenceUtils.getSongData(activity).equalsIgnoreCase("")) {

            playlist = gson.fromJson(PreferenceUtils.getSongData(activity), type);

        } else {
            playlist = new ArrayList<>();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_layout, null);
        Button btn_save = dialogView.findViewById(R.id.btn_save);
        Button btn_cancle = dialogView.findViewById(R.id.btn_cancle);
        final EditText edt = dialogView.findViewById(R.id.edt_playlist_name);
        final ArrayList<SongData> allSongObjects = new ArrayList<>();
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String result = edt.getText().toString();
                Log.d("zvczxvzx", "User name: " + result);

                if (result.matches("")) {
                    Toast.makeText(activity, "Enter Playlylist name", Toast.LENGTH_SHORT).show();

                    alertDialog.dismiss();
                } else {
                    PlaylistData data = new PlaylistData();
                    data.setTitle(result);
                    if (Constant.playlist.contains(data)) {
                        Toast.makeText(activity, "Playlylist already created", Toast.LENGTH_SHORT).show();
                    } else {
                        PlaylistData newPlaylist = new PlaylistData();
                        // The songs are copied into the dialog's own list, so later changes to
                        // `songData` do not reach the playlist.
                        allSongObjects.addAll(songData);
                        newPlaylist.setTitle(result);
                        newPlaylist.setNoOfSongs(String.valueOf(allSongObjects.size()));
                        newPlaylist.setAllSong_data(allSongObjects);
                        Constant.playlist.add(newPlaylist);
                        playlist.add(newPlaylist);
                        Log.d(TAG, "onClick: " + playlist.size());
                        PreferenceUtils.setSongData(activity, gson.toJson(playlist));
                        alertDialog.dismiss();
                    }
                }


            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
