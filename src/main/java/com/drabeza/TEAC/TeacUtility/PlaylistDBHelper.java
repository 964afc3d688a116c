package com.drabeza.TEAC.TeacUtility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabeza.ManageDevice.DataItem;

import org.fourthline.cling.support.model.DIDLObject;

/**
 * The app playlist database: songs that MediaStore cannot hold (media server songs, "2-6" songs
 * and items browsed on a speaker), by playlist id. A DIDL song is keyed by the text after the
 * last '-' of its object id, a speaker item by its name.
 */
public class PlaylistDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "playlists.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "playlist_songs";
    private static final String PLAYLIST_ID = "playlist_id";
    private static final String SONG_ID = "song_id";
    private static final String TITLE = "title";
    private static final String URL = "url";

    public PlaylistDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PLAYLIST_ID + " INTEGER NOT NULL, " + SONG_ID + " TEXT NOT NULL, "
                + TITLE + " TEXT, " + URL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public boolean addSongToPlaylistDatabase(DIDLObject object, Long playlistID) {
        String id = object.getId();
        String url = object.getFirstResource() == null ? null : object.getFirstResource().getValue();
        return insert(playlistID, id.substring(id.lastIndexOf("-") + 1), object.getTitle(), url);
    }

    public boolean addSongToPlaylistDatabase(DataItem dataItem, Long playlistID) {
        return insert(playlistID, dataItem.getItemName(), dataItem.getItemName(), null);
    }

    /** False when the row is not written, as for a null playlist id. */
    private boolean insert(Long playlistID, String songID, String title, String url) {
        ContentValues values = new ContentValues();
        values.put(PLAYLIST_ID, playlistID);
        values.put(SONG_ID, songID);
        values.put(TITLE, title);
        values.put(URL, url);
        try {
            return getWritableDatabase().insert(TABLE, null, values) != -1;
        } finally {
            close();
        }
    }

    public boolean isSongPresentInPlaylistAlready(Long playlistID, String songID) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{SONG_ID},
                PLAYLIST_ID + " = ? AND " + SONG_ID + " = ?",
                new String[]{String.valueOf(playlistID), songID}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
            close();
        }
    }

    public boolean isSongPresentInPlaylistAlready(Long playlistID, DataItem dataItem) {
        return isSongPresentInPlaylistAlready(playlistID, dataItem.getItemName());
    }

    /**
     * The stored key of an object id: what follows the prefix when the id holds it (as the ids of
     * songs listed from this database do), then the text after the last '-'.
     */
    public String getRawID(String id, String prefix) {
        int start = id.indexOf(prefix);
        String rawID = start == -1 ? id : id.substring(start + prefix.length());
        return rawID.substring(rawID.lastIndexOf("-") + 1);
    }

    /** The number of rows removed. */
    public int deleteSongFromDB(Long playlistID, String rawID) {
        try {
            return getWritableDatabase().delete(TABLE, PLAYLIST_ID + " = ? AND " + SONG_ID + " = ?",
                    new String[]{String.valueOf(playlistID), rawID});
        } finally {
            close();
        }
    }

    /** The number of rows removed. */
    public int deletePlaylist(Long playlistID) {
        try {
            return getWritableDatabase().delete(TABLE, PLAYLIST_ID + " = ?",
                    new String[]{String.valueOf(playlistID)});
        } finally {
            close();
        }
    }
}
