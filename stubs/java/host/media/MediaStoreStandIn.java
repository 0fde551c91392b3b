// Stand-in for Android's media store provider (authority "media") on the test host: an in-memory audio table.
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Keeps audio rows in an in-memory SQLite table created in onCreate, so nothing outlives the
 * provider, unlike Android's media store. Inserted rows get album and artist ids from their names
 * through fillId, and the albums and artists uris read grouped views over that same table.
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final String TABLE = "audio";
    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ARTISTS = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The * segment takes any volume name, where Android's media store only serves volumes it
        // knows.
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
    }

    private static final String ALBUMS_VIEW = "(SELECT " + Audio.Media.ALBUM_ID + " AS " + Audio.Albums._ID
            + ", " + Audio.Media.ALBUM + " AS " + Audio.Albums.ALBUM
            + ", MIN(" + Audio.Media.ARTIST + ") AS " + Audio.Albums.ARTIST
            + ", NULL AS " + Audio.Albums.ALBUM_ART
            + ", COUNT(*) AS " + Audio.Albums.NUMBER_OF_SONGS
            + " FROM " + TABLE + " WHERE " + Audio.Media.ALBUM_ID + " IS NOT NULL GROUP BY " + Audio.Media.ALBUM_ID + ")";
    private static final String ARTISTS_VIEW = "(SELECT " + Audio.Media.ARTIST_ID + " AS " + Audio.Artists._ID
            + ", " + Audio.Media.ARTIST + " AS " + Audio.Artists.ARTIST
            + ", COUNT(DISTINCT " + Audio.Media.ALBUM_ID + ") AS " + Audio.Artists.NUMBER_OF_ALBUMS
            + ", COUNT(*) AS " + Audio.Artists.NUMBER_OF_TRACKS
            + " FROM " + TABLE + " WHERE " + Audio.Media.ARTIST_ID + " IS NOT NULL GROUP BY " + Audio.Media.ARTIST_ID + ")";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + Audio.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Audio.Media.DATA + " TEXT, "
                + Audio.Media.TITLE + " TEXT, "
                + Audio.Media.ARTIST + " TEXT, "
                + Audio.Media.ALBUM + " TEXT, "
                + Audio.Media.ALBUM_ID + " INTEGER, "
                + Audio.Media.ARTIST_ID + " INTEGER, "
                + Audio.Media.DURATION + " INTEGER, "
                + Audio.Media.SIZE + " INTEGER, "
                + Audio.Media.IS_MUSIC + " INTEGER DEFAULT 1, "
                + Audio.Media.IS_RINGTONE + " INTEGER DEFAULT 0, "
                + Audio.Media.MIME_TYPE + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
            case MEDIA_ID:
                selection = where(uri, selection);
                selectionArgs = withId(uri, selectionArgs);
                // fall through
            case MEDIA:
                qb.setTables(TABLE);
                break;
            case ALBUMS:
                qb.setTables(ALBUMS_VIEW);
                break;
            case ARTISTS:
                qb.setTables(ARTISTS_VIEW);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != MEDIA) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues row = new ContentValues(values);
        fillId(row, Audio.Media.ALBUM_ID, Audio.Media.ALBUM);
        fillId(row, Audio.Media.ARTIST_ID, Audio.Media.ARTIST);
        long id = db.insertOrThrow(TABLE, null, row);
        // The returned uri always names the external volume, whatever volume the insert uri named,
        // where Android's media store answers with the volume it was given.
        Uri itemUri = ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    /** Gives the row the id already used for its album (or artist) name, else the next free one. */
    private void fillId(ContentValues row, String idColumn, String nameColumn) {
        String name = row.getAsString(nameColumn);
        if (row.containsKey(idColumn) || name == null) {
            return;
        }
        try (Cursor c = db.rawQuery("SELECT " + idColumn + " FROM " + TABLE + " WHERE " + nameColumn + "=? AND "
                + idColumn + " IS NOT NULL LIMIT 1", new String[]{name})) {
            if (c.moveToFirst()) {
                row.put(idColumn, c.getLong(0));
                return;
            }
        }
        row.put(idColumn, DatabaseUtils.longForQuery(db,
                "SELECT COALESCE(MAX(" + idColumn + "), 0) + 1 FROM " + TABLE, null));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(TABLE, where(uri, selection), withId(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** The app changes no rows. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Android's media store accepts updates, while this stub throws for every uri.
        throw new UnsupportedOperationException();
    }

    private static String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case MEDIA:
                return selection;
            case MEDIA_ID:
                return DatabaseUtils.concatenateWhere(selection, Audio.Media._ID + "=?");
            default:
                throw new IllegalArgumentException("Cannot change " + uri);
        }
    }

    /** A single row's id goes last among the selection args, for the "_id=?" where() adds. */
    private static String[] withId(Uri uri, String[] selectionArgs) {
        return MATCHER.match(uri) != MEDIA_ID ? selectionArgs
                : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MEDIA:
                return "vnd.android.cursor.dir/audio";
            case MEDIA_ID:
                return "audio/*";
            case ALBUMS:
                return "vnd.android.cursor.dir/albums";
            case ARTISTS:
                return "vnd.android.cursor.dir/artists";
            default:
                return null;
        }
    }

    /** Opens a song's file; a row without a file gets a new one under the cache dir. No album art is kept. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != MEDIA_ID) {
            throw new FileNotFoundException("No file for " + uri);
        }
        long id = ContentUris.parseId(uri);
        String path;
        String[] idArg = {String.valueOf(id)};
        try (Cursor c = db.query(TABLE, new String[]{Audio.Media.DATA}, Audio.Media._ID + "=?",
                idArg, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException("No row for " + uri);
            }
            path = c.getString(0);
        }
        if (path == null) {
            File dir = new File(getContext().getCacheDir(), "media");
            dir.mkdirs();
            path = new File(dir, "audio_" + id).getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put(Audio.Media.DATA, path);
            db.update(TABLE, values, Audio.Media._ID + "=?", idArg);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Reads a songs file (one song a line: path, title, artist, album, duration in ms) and inserts
     * each song through the context's content resolver. Returns how many were inserted.
     */
    public static int load(Context context, File songsFile) {
        int count = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(songsFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] f = line.split(",", -1);
                ContentValues values = new ContentValues();
                values.put(Audio.Media.DATA, f[0].trim());
                values.put(Audio.Media.TITLE, f[1].trim());
                values.put(Audio.Media.ARTIST, f[2].trim());
                values.put(Audio.Media.ALBUM, f[3].trim());
                values.put(Audio.Media.DURATION, Long.parseLong(f[4].trim()));
                values.put(Audio.Media.SIZE, new File(f[0].trim()).length());
                values.put(Audio.Media.MIME_TYPE, "audio/mpeg");
                context.getContentResolver().insert(Audio.Media.EXTERNAL_CONTENT_URI, values);
                count++;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return count;
    }
}
