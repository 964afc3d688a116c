/*
 * Stand-in for Android's MediaStore provider (authority "media"), which Robolectric does not
 * have: a small SQLite ContentProvider serving audio media, playlists and each playlist's members
 * as PlaylistUtils queries them. Tests register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final int MEDIA = 1;
    private static final int PLAYLISTS = 2;
    private static final int MEMBERS = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The '*' volume segment matches any name, so "external" and "internal" share one table
        // here, whereas Android's MediaStore keeps separate volumes.
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null database name gives an in-memory database that is lost when the helper closes,
        // unlike the persistent store on a device.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " album TEXT, album_id INTEGER, track INTEGER)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT NOT NULL,"
                        + " date_modified INTEGER)");
                db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER NOT NULL,"
                        + " audio_id INTEGER NOT NULL, play_order INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table of a URI, joined to audio for members so that they carry the track's columns. */
    private static String table(int match) {
        switch (match) {
            case MEDIA:
                return "audio";
            case PLAYLISTS:
                return "playlists";
            case MEMBERS:
                return "members LEFT JOIN audio ON members.audio_id = audio._id";
            default:
                throw new IllegalArgumentException("unknown uri");
        }
    }

    /** The caller's selection, limited to the URI's playlist for members. */
    private static String selection(Uri uri, String selection) {
        if (MATCHER.match(uri) != MEMBERS) {
            return selection;
        }
        return "playlist_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != MEMBERS) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(uri.getPathSegments().get(3));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return helper.getReadableDatabase().query(table(MATCHER.match(uri)), projection,
                selection(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues row = new ContentValues(values);
        if (match == MEMBERS) {
            row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = helper.getWritableDatabase().insert(match == MEMBERS ? "members" : table(match), null, row);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        if (match == PLAYLISTS) {
            db.delete("members", "playlist_id IN (SELECT _id FROM playlists"
                    + (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
        }
        return db.delete(match == MEMBERS ? "members" : table(match), selection(uri, selection),
                args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Any update throws in this stub, whereas Android's MediaStore accepts updates to media
        // and playlist rows.
        throw new UnsupportedOperationException("PlaylistUtils updates nothing");
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas Android's MediaStore returns a MIME type for its audio and
        // playlist URIs.
        return null;
    }

    @Override
    public void shutdown() {
        helper.close();
    }
}
