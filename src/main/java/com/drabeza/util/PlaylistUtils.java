/*
 * Keeps playlists in two places and offers dialogs for adding tracks to them. Playlist rows and
 * local track members live in the Android MediaStore, while media-server tracks and tracks whose
 * ID contains "2-6" go to PlaylistDBHelper. Most operations start from a playlist name, which
 * getPlaylistID turns into a MediaStore ID by scanning getPlaylistMap. The dialog flow is
 * addToPlaylistDialog, then either addNewPlaylistClicked and threadToAddNewPlaylist or a list tap,
 * then addSongToPlaylistAndReflectInUI, which checks for a duplicate and then calls
 * threadToAddSongPlaylist. Each step reports its outcome to the shared playlistListener.
 */
package com.drabeza.util;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeza.LibreApplication;
import com.drabeza.ManageDevice.DataItem;
import com.drabeza.R;
import com.drabeza.TEAC.TeacUtility.PlaylistDBHelper;
import com.drabeza.TEAC.TeacUtility.PlaylistListener;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.fourthline.cling.support.model.DIDLObject;

public class PlaylistUtils {
    /**
     * Message codes in the 2448–2456 range plus 2197; this class never reads them itself, so
     * callers use them to tell playlist results apart.
     */
    public static final int HANDLER_ADD_TO_PLAYLIST = 2448;
    public static final int HANDLER_REMOVE_PLAYLIST = 2449;
    public static final int HANDLER_ADD_SONG_TO_PLAYLIST = 2450;
    public static final int HANDLER_SONG_PRESENT_IN_PLAYLIST = 2451;
    public static final int HANDLER_REMOVE_MULTIPLE_PLAYLIST = 2452;
    public static final int HANDLER_ADD_ALBUM_TO_PLAYLIST = 2456;
    public static final int HANDLER_ADD_TO_PLAYLIST_IN_PLACE = 2197;
    /**
     * Bundle keys written by the getBundle overloads; HANDLER_PLAYLIST_RESULT holds either a
     * boolean or an int, depending on which overload built the bundle.
     */
    public static String HANDLER_PLAYLIST_RESULT = "_playlistResult";
    public static String PLAYLIST_NAME = "_playlistName";
    public static String TRACK_NAME = "_trackName";
    /**
     * Separator placed between the fields that addDMSContents joins into one stored string per
     * media-server track.
     */
    public static final String DE_LIMITER = ":SPL:";
    /**
     * Used for every content-resolver query, SharedPreferences access, PlaylistDBHelper and dialog
     * that this instance creates.
     */
    private Context _context;

    /**
     * Receives progress and result callbacks; the dialog and new-playlist paths call it without a
     * null check, so they need an instance built with the two-argument constructor.
     */
    PlaylistListener playlistListener;


    /**
     * Leaves playlistListener null, which suits the query, insert and delete methods;
     * addSongToPlaylist checks for the null before notifying.
     */
    public PlaylistUtils(Context cntxt) {
        this._context = cntxt;
    }

    public PlaylistUtils(Context cntxt, PlaylistListener playlistListener) {
        this._context = cntxt;
        this.playlistListener = playlistListener;
    }

    /**
     * return the cursor with all the playlists
     *
     * @param cntxt
     * @return
     */
    private Cursor getPlaylistCursor(Context cntxt) {
        Cursor playListCursor = null;

        // The "*" projection returns every playlist column, so callers can read both "_id" and
        // "name" from the same cursor.
        String[] proj = {"*"};
        Uri tempPlaylistURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        playListCursor = cntxt.getContentResolver().query(tempPlaylistURI,
                proj, null, null, null);

        // A null cursor is only logged and returned as null; both callers test for null before
        // iterating and closing it.
        if (null == playListCursor) {
            // no playlists
            LibreLogger.d(this, "no playlists available");
        }

        return playListCursor;
    }

    /**
     * return the ArrayList with all the playlists
     *
     * @return
     */
    public ArrayList getPlaylistArray() {
        ArrayList<String> playlistNameList = new ArrayList<>();
        Cursor playlistCursor = getPlaylistCursor(_context);

        if (null != playlistCursor) {
            // Walks positions 0 to count−1 in whatever order the provider returns, since the query
            // passes no sort order; the list keeps duplicate names if two playlists share one.
            for (int i = 0; i < playlistCursor.getCount(); i++) {
                playlistCursor.moveToPosition(i);
                String playListName = playlistCursor.getString(playlistCursor
                        .getColumnIndex("name"));
                playlistNameList.add(playListName);
                LibreLogger.d(this, "playlists " + i + " : " + playListName);
            }
            // The cursor is closed here, so getPlaylistCursor hands ownership to the caller.
            playlistCursor.close();
        }
        return playlistNameList;
    }

    /**
     * return HashMap Key - Playlist ID value - Playlist Name
     *
     * @return
     */
    public HashMap getPlaylistMap() {
        Cursor playlistCursor = getPlaylistCursor(_context);

        // Keys are playlist row IDs, so two playlists with the same name both survive as separate
        // entries.
        HashMap<Long, String> playlistMap = new HashMap<>();
        if (null != playlistCursor) {
            for (int i = 0; i < playlistCursor.getCount(); i++) {
                playlistCursor.moveToPosition(i);
                long playListID = playlistCursor.getLong(playlistCursor
                        .getColumnIndex("_id"));
                String playListName = playlistCursor.getString(playlistCursor
                        .getColumnIndex("name"));
                playlistMap.put(playListID, playListName);
                LibreLogger.d(this, "playlists " + i + " : " + playListName + " id is " + playListID);
            }
            playlistCursor.close();
        }
        return playlistMap;
    }

    /**
     * adds a new playlist to the android device
     * uses content resolver to create a new playlist in the android device
     *
     * @param playListName
     * @return
     */
    public boolean addToPlaylist(String playListName) {
        Uri playlistsUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        LibreLogger.d(this, "request to add " + playListName
                + " to playlists");
        LibreLogger.d(this, "CREATING PLAYLIST: " + playListName);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, playListName);
        // DATE_MODIFIED is stored in seconds, so milliseconds are divided by 1000; for example,
        // 1,700,000,000,123 ms becomes 1,700,000,000.
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        Uri newpl = _context.getContentResolver().insert(playlistsUri, values);
        LibreLogger.d(this, "Added PlayList: " + newpl);
        // Success means the provider returned a row URI; a null from insert means no playlist row
        // was created.
        return newpl != null;
    }

    /**
     * adds all the songs in the corresponding album to the playlist
     *
     * @param playListName
     * @return
     */
    public boolean addAlbumToPlaylist(String playListName, DIDLObject trackObject) {
        boolean addResults = false;
        // Resolves the name through getPlaylistID; a null ID or a null trackObject makes the
        // method return false without any query.
        Long playlistID = getPlaylistID(playListName);
        if (null != playlistID && trackObject != null) {
            int playOrder = 0;
            int insertCount = 0;
            String[] cols1 = {"count(*)"};
            LibreLogger.d(this, "adding " + trackObject.getTitle() + " to playlist " + playListName + " whose playlist ID is " + playlistID);
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                    "external", playlistID);
            // Counting the current members gives the first free play order; for example, a
            // playlist with 3 members starts the album at play order 3, then 4, and so on.
            Cursor cur = _context.getContentResolver().query(uri, cols1, null, null, null);
            cur.moveToFirst();
            playOrder = cur.getInt(0);
            cur.close();
            // The object's title is used as the album name, which getTrackIDListForAlbum looks up
            // in the media table.
            ArrayList<Long> trackList = getTrackIDListForAlbum(trackObject.getTitle());
            for (Long trackID : trackList) {
                // Tracks already in the playlist are skipped without using up a play-order slot,
                // so new members get consecutive numbers.
                if (isTrackPresent(playlistID, trackID)) {
                    // song already present
                    LibreLogger.d(this, "track already present in playlist");
                } else {
                    ContentValues values = getSongDetailValues(trackID, playOrder);
                    playOrder = playOrder + 1;
                    boolean result = insertToTable(uri, values);
                    if (result) {
                        insertCount = insertCount + 1;
                    }
                }
            }
            // Returns true when at least one row was inserted; an album whose tracks are all
            // present already, or an album with no tracks, gives false.
            addResults = insertCount > 0;

        } else {
            LibreLogger.d(this, "playlist ID is null for " + playListName + ".\n could  not add song to the playlist");
        }
        return addResults;
    }

    /**
     * Checks the MediaStore member table of one playlist for a row whose audio_id equals trackID;
     * any matching row counts as present.
     */
    private boolean isTrackPresent(Long playlistID, Long trackID) {
        boolean isTrackPresent = false;
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                "external", playlistID);
        String selection = "audio_id=?";
        String[] cols1 = {MediaStore.Audio.Media.DISPLAY_NAME};
        String selectionArgs[] = {String.valueOf(trackID)};
        Cursor cur = _context.getContentResolver().query(uri, cols1, selection, selectionArgs, null);
        cur.moveToFirst();
        if (cur.getCount() > 0) {
            isTrackPresent = true;
            cur.close();
        } else {
            isTrackPresent = false;
            cur.close();
        }
        return isTrackPresent;
    }

    /**
     * get the album name and return album ID
     *
     * @param album
     * @return
     */
    private long getAlbumID(String album) {
        long albumID = -1;
        // Rows are sorted by track number and only the first row's album_id is kept, so when
        // several albums share a name the first such row decides the ID.
        Cursor cursor = _context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"album_id"}, "album = ?", new String[]{album}, "track");
        // With no matching row the ID stays −1, and the caller then queries album_id = −1.
        if (cursor != null && cursor.moveToFirst()) {
            albumID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        }
        if (cursor != null) {
            cursor.close();
        }
        return albumID;
    }

    /**
     * get a list of all the tracks for the corresponding album name
     *
     * @param album
     * @return
     */
    public ArrayList<Long> getTrackIDListForAlbum(String album) {
        ArrayList<Long> trackIDList = new ArrayList<>();
        long albumID = getAlbumID(album);
        LibreLogger.d(this, "getting song details for album id " + album);
        // Sorting by track number means the IDs are returned, and then given play orders by
        // addAlbumToPlaylist, in track order.
        String order = MediaStore.Audio.Media.TRACK + " COLLATE LOCALIZED ASC";
        Cursor cursor = _context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.TRACK
                },
                MediaStore.Audio.Media.ALBUM_ID + " = " + albumID, null, order);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // _ID is read with getInt and widened to long before being stored in the list.
                long trackID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String trackName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                LibreLogger.d(this, "adding " + trackName + " to list .Id is " + trackID + " " + cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK)));
                trackIDList.add(trackID);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return trackIDList;
    }

    /**
     * adds the songs to the corresponding playlist
     *
     * @param playListName
     * @return
     */
    public boolean addSongToPlaylist(String playListName, DataItem dataItem) {
        // call to initiate adding Song  in the playlist
        if (null != this.playlistListener) {
            // The listener hears about the start before the playlist lookup, so it is notified
            // even when the add later fails.
            this.playlistListener.addingSongToPlaylistInitiated(dataItem.getItemName(), playListName);
        }
        Long playlistID = getPlaylistID(playListName);
        // DataItem tracks always go to the app playlist database and never to the MediaStore
        // member table, whatever the source of the item.
        return insertToTable(dataItem, playlistID);
    }

    /**
     * adds the songs to the corresponding playlist
     *
     * @param playListName
     * @return
     */
    public boolean addSongToPlaylist(String playListName, DIDLObject object) {
        boolean addResults = false;
        // call to initiate adding Song  in the playlist
        if (null != this.playlistListener) {
            // The listener is told before the null check on object below, so this call needs a
            // non-null object.
            this.playlistListener.addingSongToPlaylistInitiated(object.getTitle(), playListName);
        }
        Long playlistID = getPlaylistID(playListName);
        if (null != playlistID && object != null) {
            LibreLogger.d(this, "adding song " + object.getTitle() + " to playlist " + playListName + " whose playlist ID is " + playlistID);
            String[] cols1 = {"count(*)"};
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                    "external", playlistID);
            Cursor cur = _context.getContentResolver().query(uri, cols1, null, null, null);
            cur.moveToFirst();
            LibreLogger.d(this, "total number of songs in playlist is " + cur.getInt(0) + " set this as play order");
            // The current member count becomes the play order of the new MediaStore row; an empty
            // playlist gives 0.
            int seq = cur.getInt(0);
            cur.close();

            // IDs containing "2-6" are checked first and stored in the app database even if their
            // URL would also mark them as media-server items.
            if (object.getId().contains("2-6")) {
                addResults = insertToTable(object, playlistID);
            } else {
                // Media-server tracks, detected by isDMS from the resource URL, are also stored in
                // the app database and not in the MediaStore.
                if (null != object && isDMS(object)) {
                    addResults = insertToTable(object, playlistID);
                } else {
                    // Only local tracks reach the MediaStore path; getSongDetailValues returns
                    // null when no media row matches the ID, and the add then reports false.
                    ContentValues values = getSongDetailValues(object, seq);
                    if (values != null) {
                        addResults = insertToTable(uri, values);
                    } else {
                        addResults = false;
                    }

                }
            }
        } else {
            LibreLogger.d(this, "playlist ID is null for " + playListName + ".\n could  not add song to the playlist");
        }
        return addResults;
    }

    /**
     * Any exception, such as a null object or a helper failure, is swallowed and reported as "not
     * present".
     */
    private boolean isSongPresentInSharedPreference(Long playlistID, DIDLObject object) {
        boolean isSongPresent = false;
        try {

            PlaylistDBHelper playlistDBHelper = new PlaylistDBHelper(_context);
            String songID = object.getId();
            // Keeps only the text after the last hyphen; for example, an ID "audio-item-12-345"
            // gives "345".
            String song_ID = songID.substring(songID.lastIndexOf("-") + 1);
            isSongPresent = playlistDBHelper.isSongPresentInPlaylistAlready(playlistID, song_ID);

        } catch (Exception e) {
        }
        return isSongPresent;
    }

    /**
     * check if the song is already in the playlist
     *
     * @return
     */
    private boolean isSongPresentInPlaylist(String playlistName, DataItem dataItem) {
        boolean isSongPresent = false;
        // The ID may be null for an unknown name; it is passed on unchanged and any exception in
        // the helper results in false.
        Long playlistID = getPlaylistID(playlistName);

        try {
            PlaylistDBHelper playlistDBHelper = new PlaylistDBHelper(_context);
            isSongPresent = playlistDBHelper.isSongPresentInPlaylistAlready(playlistID, dataItem);
        } catch (Exception e) {
        }
        return isSongPresent;
    }

    /**
     * check if the song is already in the playlist with this ID
     *
     * @param object
     * @return
     */
    private boolean isSongPresentInPlaylist(Long playlistID, DIDLObject object) {
        boolean isSongPresent = false;

        // The media-server check comes before the "2-6" check, matching the order the add path
        // uses to choose the store, so the lookup searches the store the track was written to.
        if (null != object && isDMS(object)) {
            // media server songs are kept in the app playlist database
            LibreLogger.d(this, " DMS song check in pref");
            isSongPresent = isSongPresentInSharedPreference(playlistID, object);
        } else if (object != null && object.getId().contains("2-6")) {
            // DSD songs are kept in the app playlist database
            LibreLogger.d(this, " DSD song check in pref");
            isSongPresent = isSongPresentInSharedPreference(playlistID, object);
        } else {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);

            String selection = "audio_id=?";
            String[] cols1 = {MediaStore.Audio.Media.DISPLAY_NAME};

            String songID = object.getId();
            // The audio ID is the ID's last hyphen-separated segment, the same value
            // getSongDetailValues writes as AUDIO_ID, so local tracks are found by the ID they
            // were inserted with.
            String song_ID = songID.substring(songID.lastIndexOf("-") + 1);
            String selectionArgs[] = {song_ID};
            Cursor cur = _context.getContentResolver().query(uri, cols1, selection, selectionArgs, null);
            cur.moveToFirst();
            if (cur.getCount() > 0) {
                isSongPresent = true;
                cur.close();
            } else {
                isSongPresent = false;
                cur.close();
            }
        }
        return isSongPresent;
    }

    /**
     * check if the song is already in the playlist
     *
     * @param playListName
     * @param object
     * @return
     */
    public boolean isSongPresentInPlaylist(String playListName, DIDLObject object) {
        boolean isSongPresent = false;
        // A null ID or a null object gives false without a query, so an unknown playlist name
        // looks like "song not present".
        Long playlistID = getPlaylistID(playListName);
        if (null != playlistID && object != null) {
            isSongPresent = isSongPresentInPlaylist(playlistID, object);
        } else {
            LibreLogger.d(this, "playlist ID is null for " + playListName + ".\n could  not add song to the playlist");
        }
        return isSongPresent;
    }

    /**
     * Success means the provider returned the URI of the new row.
     */
    private boolean insertToTable(Uri feedUri, ContentValues values) {
        Uri uri = _context.getContentResolver().insert(feedUri, values);
        LibreLogger.d(this, "uri is " + uri);
        return uri != null;
    }

    /**
     * Both object overloads route to addToAppPreference, so every non-MediaStore insert goes
     * through PlaylistDBHelper.
     */
    private boolean insertToTable(DataItem dataItem, Long playlistID) {
        return addToAppPreference(dataItem, playlistID);
    }

    private boolean insertToTable(DIDLObject object, Long playlistID) {
        return addToAppPreference(object, playlistID);
    }

    private boolean addDMSContents(DIDLObject object, Long playlistID) {
        boolean result = false;
        // Keeps one string set per playlist, keyed by the playlist ID as text, in the private
        // "DmsPlaylist" preferences file.
        SharedPreferences sharedpreferences = _context.getSharedPreferences("DmsPlaylist", Context.MODE_PRIVATE);
        Set<String> tempSet = sharedpreferences.getStringSet(playlistID.toString(), null);
        if (tempSet == null) {
            tempSet = new HashSet<>();
        }
        String jObject = null;
        try {
            // Falls back to "1024" when the resource has no size, so the size field is never
            // empty.
            String audioSize = "1024";
            if (object.getFirstResource().getSize() != null) {
                audioSize = object.getFirstResource().getSize().toString();
            }
            URI albumArt = object.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
            jObject = object.getId() + DE_LIMITER + object.getTitle() + DE_LIMITER + object.getCreator() + DE_LIMITER + object.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM.class) + DE_LIMITER + audioSize + DE_LIMITER + object.getFirstResource().getDuration() + DE_LIMITER + object.getResources().get(0).getValue() + DE_LIMITER + albumArt.toURL().toString();
            LibreLogger.d(this, "Adding DMS songs to shared preference " + jObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A set entry is added only when the same joined string is not already there, so re-adding
        // an identical track returns false.
        if (!tempSet.contains(jObject)) {
            tempSet.add(jObject);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putStringSet(playlistID.toString(), tempSet);
            editor.commit();
            result = true;
        }

        return result;
    }

    private boolean isDMS(DIDLObject object) {
        boolean isDMS = false;
        String url = null;
        try {
            // Media-server status depends only on the first resource: its URL must exist and must
            // not contain LibreApplication.LOCAL_IP.
            if (object != null && object.getResources() != null && object.getResources().get(0) != null) {
                url = object.getResources().get(0).getValue();
                if (url != null && !url.contains(LibreApplication.LOCAL_IP)) {
                    isDMS = true;
                    LibreLogger.d(this, "song is DMS, with URL " + url);
                }
            }

        } catch (Exception e) {
            isDMS = false;
        }
        return isDMS;
    }

    private String getSongURL(DIDLObject object) {
        String url = null;
        // Returns the first resource's URL, or null when the object or its resource list is null.
        if (object != null && object.getResources() != null && object.getResources().get(0) != null) {
            url = object.getResources().get(0).getValue();
            if (url != null) {
                LibreLogger.d(this, "song is DMS, with URL " + url);
            }
        }
        return url;
    }

    private boolean addToAppPreference(DataItem dataItem, Long playlistID) {
        // A new helper is built for each call from the stored context; the boolean result comes
        // from addSongToPlaylistDatabase.
        PlaylistDBHelper playHelper = new PlaylistDBHelper(_context);
        return playHelper.addSongToPlaylistDatabase(dataItem, playlistID);
    }

    private boolean addToAppPreference(DIDLObject object, Long playlistID) {
        PlaylistDBHelper playHelper = new PlaylistDBHelper(_context);
        return playHelper.addSongToPlaylistDatabase(object, playlistID);
    }

    /**
     * get metadata for the song
     *
     * @param songId
     * @return
     */
    public ContentValues getSongDetailValues(Long songId, int playOrder) {
        ContentValues values = new ContentValues();
        LibreLogger.d(this, "getting song details for song id " + songId);
        // Looks up the media row by numeric ID; the display name is read only for logging, and the
        // returned values hold just play order and audio ID.
        Cursor cursor = _context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME}, MediaStore.Audio.Media._ID + " = " + songId, null, null);

        // The ID is expected to exist, since the only caller passes IDs read from the media table
        // by getTrackIDListForAlbum.
        if (cursor != null) {
            cursor.moveToFirst();
            String trackName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

            LibreLogger.d(this, "adding " + trackName + " to playlist");
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
            cursor.close();
        }
        return values;
    }

    /**
     * get metadata for the song
     *
     * @param songObject
     * @return
     */
    public ContentValues getSongDetailValues(DIDLObject songObject, int playOrder) {
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        try {
            String songID = songObject.getId();
            // The trailing segment after the last hyphen is the MediaStore audio ID; for example,
            // "music-7-88" gives "88".
            String song_ID = songID.substring(songID.lastIndexOf("-") + 1);
            values = new ContentValues();
            LibreLogger.d(this, "getting song details for song id " + song_ID);
            // Here the ID is passed as a bind argument, so a non-numeric segment simply matches no
            // row.
            cursor = _context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME}, MediaStore.Audio.Media._ID + " = ?", new String[]{song_ID}, null);

            if (cursor != null) {
                cursor.moveToFirst();
                String trackName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                LibreLogger.d(this, "adding " + trackName + " to playlist");
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);
                // AUDIO_ID is stored as the string segment, not a long, so isSongPresentInPlaylist
                // can later match it with the same text.
                values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song_ID);
            }
        } catch (Exception e) {
            // No song with this id: null, so the caller inserts no member row.
            values = null;
        } finally {
            // The cursor is closed on both the success and exception paths.
            if (cursor != null) {
                cursor.close();
            }
        }
        return values;
    }

    /**
     * get the playlist ID for the corresponding playlist name
     *
     * @param playListName
     * @return
     */
    private Long getPlaylistID(String playListName) {
        Long playlistID = null;
        // Rebuilds the whole playlist map on each lookup, so each name-based call runs a full
        // playlist query.
        HashMap<Long, String> resultMap = getPlaylistMap();
        // Iteration order of a HashMap is unspecified, so if two playlists share a name, either ID
        // may be returned; no match gives null.
        for (Long key : resultMap.keySet()) {
            if (resultMap.get(key).equals(playListName)) {
                playlistID = key;
                LibreLogger.d(this, "ID for " + playListName + " is " + playlistID);
                break;
            }
        }
        return playlistID;
    }

    /**
     * delete this DMS song from the app playlist database
     *
     * @param playListID
     * @param object
     */
    private int deleteDMSFromPlaylist(Long playListID, DIDLObject object) {
        String songID = object.getId();
        String song_ID = songID.substring(songID.lastIndexOf("-") + 1);
        PlaylistDBHelper playlistDBHelper = new PlaylistDBHelper(_context);
        // Media-server rows are found through getRawID with the prefix "audio-item-2-0-" followed
        // by the playlist ID and a hyphen; for playlist 42 that prefix is "audio-item-2-0-42-".
        return playlistDBHelper.deleteSongFromDB(playListID, playlistDBHelper.getRawID(songID, "audio-item-2-0-" + playListID + "-"));
    }

    /**
     * delete this song from the app playlist database
     *
     * @param playListID
     * @param songID
     * @param isDSD
     */
    private int deleteFromPlaylist(Long playListID, String songID, Boolean isDSD) {
        PlaylistDBHelper playlistDBHelper = new PlaylistDBHelper(_context);
        // Rows whose ID contains "2-0-" are matched through getRawID with just that prefix; the
        // isDSD flag does not change the lookup.
        return playlistDBHelper.deleteSongFromDB(playListID, playlistDBHelper.getRawID(songID, "2-0-"));
    }


    /**
     * removes the selected song from the corresponding playlist
     *
     * @param listName
     * @param object
     */
    public int deleteSongFromPlaylist(String listName, DIDLObject object) {
        int tracksDeleted = 0;
        // The method needs a non-null object, because its ID is read before any check; the
        // returned count is the number of rows deleted.
        Long playlistID = getPlaylistID(listName);
        String songID = object.getId();
        // Media-server detection comes first, so a media-server item whose ID also contains "2-0-"
        // takes the prefixed lookup above.
        if (isDMS(object)) {
            tracksDeleted = deleteDMSFromPlaylist(playlistID, object);
        } else if (songID.contains("2-0-")) {
            LibreLogger.d(this, "deleting DMS song from playlist");
            tracksDeleted = deleteFromPlaylist(playlistID, songID, true);
        } else {
            // Local tracks are removed from the MediaStore member table by their audio ID, the
            // text after the last hyphen.
            String song_ID = songID.substring(songID.lastIndexOf("-") + 1);
            try {
                LibreLogger.d(this, "removing song " + object.getTitle() + " from " + listName);
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
                String selection = MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?";
                String[] selectionArgs = {song_ID};
                // An exception from the delete is printed and the method returns 0.
                tracksDeleted = deleteFromPlaylist(uri, selection, selectionArgs);
                LibreLogger.d(this, "tracks deleted=" + tracksDeleted);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return tracksDeleted;
    }

    /**
     * remove the playlist from the android system
     *
     * @param playListName
     * @return
     */
    public int deletePlaylist(String playListName) {
        // For an unknown name the ID is null, and String.valueOf turns it into the text "null" as
        // the selection argument.
        Long playlistID = getPlaylistID(playListName);
        int tracksDeleted = 0;
        try {

            LibreLogger.d(this, "removing " + playListName + " from playlists");
            Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

            String selection = MediaStore.Audio.Playlists._ID + "=?";
            String[] selectionArgs = {String.valueOf(playlistID)};
            // The playlist row is deleted from the MediaStore first, then its entries in the app
            // database; the return value counts only the MediaStore rows.
            tracksDeleted = deleteFromPlaylist(uri, selection, selectionArgs);
            deleteFromSharedPreference(playlistID);
            LibreLogger.d(this, "playlist deleted=" + tracksDeleted);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tracksDeleted;
    }

    /**
     * delete the particular playlist from the app playlist database
     *
     * @param playlistID
     * @return
     */
    public int deleteFromSharedPreference(Long playlistID) {
        PlaylistDBHelper playlistDBHelper = new PlaylistDBHelper(_context);
        // Removes every app-database entry stored under this playlist ID and returns the helper's
        // count.
        return playlistDBHelper.deletePlaylist(playlistID);
    }

    /**
     * Thin wrapper around ContentResolver.delete; it declares Exception so each caller handles
     * failures in its own try block.
     */
    private int deleteFromPlaylist(Uri uri, String selection, String[] selectionArgs) throws Exception {
        LibreLogger.d(this, "delete from playlist " + uri + " \n ");

        ContentResolver resolver = _context.getContentResolver();
        return resolver.delete(uri, selection, selectionArgs);
    }

    /**
     * get the bundle of track name and playlist name
     *
     * @param trackName
     * @param playlistName
     * @param addResult
     * @return
     */
    public Bundle getBundle(String trackName, String playlistName, Boolean addResult) {
        // The result goes under HANDLER_PLAYLIST_RESULT as a boolean; a receiver must read it with
        // getBoolean, because Bundle returns the default for a value of the other type.
        Bundle b = new Bundle();
        b.putString(TRACK_NAME, trackName);
        b.putString(PLAYLIST_NAME, playlistName);
        b.putBoolean(HANDLER_PLAYLIST_RESULT, addResult);
        return b;
    }

    /**
     * get the bundle of track name and playlist name
     *
     * @param trackName
     * @param playlistName
     * @param addResult
     * @return
     */
    public Bundle getBundle(String trackName, String playlistName, int addResult) {
        // Same keys as the boolean version, but the result is an int such as a delete count, so
        // the receiver reads it with getInt.
        Bundle b = new Bundle();
        b.putString(TRACK_NAME, trackName);
        b.putString(PLAYLIST_NAME, playlistName);
        b.putInt(HANDLER_PLAYLIST_RESULT, addResult);
        return b;
    }

    /**
     * @param playlistName
     * @param addResult
     * @return
     */
    public Bundle getBundle(String playlistName, Boolean addResult) {
        // Leaves out TRACK_NAME, for results about a whole playlist, such as creating or deleting
        // it.
        Bundle b = new Bundle();
        b.putString(PLAYLIST_NAME, playlistName);
        b.putBoolean(HANDLER_PLAYLIST_RESULT, addResult);
        return b;
    }

    /**
     * @param playlistName
     * @param addResult
     * @return
     */
    public Bundle getBundle(String playlistName, int addResult) {
        // Playlist-only variant with an int result, for example the count returned by
        // deletePlaylist.
        Bundle b = new Bundle();
        b.putString(PLAYLIST_NAME, playlistName);
        b.putInt(HANDLER_PLAYLIST_RESULT, addResult);
        return b;
    }

    /**
     * get the DIDL object and check if the object is an album folder
     *
     * @param object
     * @return
     */
    public static boolean isAlbumFolder(DIDLObject object) {
        boolean validPlaylistContent = false;
        // True only for the class "object.container.album.musicAlbum" whose parent ID does not
        // contain "2-5"; the class must be set.
        if (object.getClazz() != null && !object.getParentID().contains("2-5") && object.getClazz().getValue() != null && !object.getClazz().getValue().isEmpty() && object.getClazz().getValue().equals("object.container.album.musicAlbum")) {
            // check if the media type is audio
            validPlaylistContent = true;
        }
        return validPlaylistContent;
    }

    /**
     * get the DIDL object and check if the object is a song
     *
     * @param object
     * @return
     */
    public static boolean isOnlyMusicItem(DIDLObject object) {
        boolean validPlaylistContent = false;
        // True only when the item's class is exactly "object.item.audioItem.musicTrack"; a missing
        // or empty class gives false.
        if (object.getClazz() != null && object.getClazz().getValue() != null && !object.getClazz().getValue().isEmpty() && object.getClazz().getValue().equals("object.item.audioItem.musicTrack")) {
            // check if the media type is audio
            validPlaylistContent = true;
        }
        return validPlaylistContent;
    }

    /**
     * add the object to play list
     *
     * @param object
     */
    public void addToPlaylistDialog(DIDLObject object) {
        if (object != null) {
            final Dialog playlistDialog = new Dialog(_context);
            playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            playlistDialog.setContentView(R.layout.add_playlist_dialog);

            TextView addNewPlaylist = (TextView) playlistDialog.findViewById(R.id.addNewPlaylist);
            ListView list = (ListView) playlistDialog.findViewById(R.id.playlistListview);
            // This second instance has no listener and only reads the playlist names; the click
            // handlers below call back into the outer instance, so its listener gets the results.
            final PlaylistUtils playlistUtils = new PlaylistUtils(_context);

            final ArrayList<String> playlistNameList = playlistUtils.getPlaylistArray();
            // With no playlists the list gets no adapter and stays empty, and the user can still
            // create a new playlist.
            if (playlistNameList != null && playlistNameList.size() > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_list_item_1, playlistNameList);
                list.setAdapter(adapter);

            }

            addNewPlaylist.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The picker is closed before the next step, so only the new-playlist dialog
                    // or the add result remains visible.
                    playlistDialog.cancel();
                    addNewPlaylistClicked(object);

                }
            });

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    playlistDialog.cancel();
                    if (playlistUtils != null) {
                        // The list position indexes the same name list that fed the adapter, so
                        // the tapped row maps to its playlist name.
                        addSongToPlaylistAndReflectInUI(playlistNameList.get(position), object);
                    }
                }
            });
            playlistDialog.show();
        }
    }

    /**
     * Same flow as the DIDLObject version for a DataItem, without the null check on the item.
     */
    public void addToPlaylistDialog(final DataItem dataItem) {
        final Dialog playlistDialog = new Dialog(_context);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.add_playlist_dialog);
        TextView addNewPlaylist = (TextView) playlistDialog.findViewById(R.id.addNewPlaylist);
        ListView list = (ListView) playlistDialog.findViewById(R.id.playlistListview);
        final PlaylistUtils playlistUtils = new PlaylistUtils(_context);

        final ArrayList<String> playlistNameList = playlistUtils.getPlaylistArray();
        if (playlistNameList != null && playlistNameList.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_list_item_1, playlistNameList);
            list.setAdapter(adapter);
        }

        addNewPlaylist.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The picker is closed before the name dialog opens, so only one dialog is on
                // screen at a time.
                playlistDialog.cancel();//cancelling the dialog box
                addNewPlaylistClicked(dataItem);

            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                playlistDialog.cancel();
                if (playlistUtils != null) {
                    // The name comes from the list built when the dialog opened; playlists created
                    // after that point are not in it.
                    addSongToPlaylistAndReflectInUI(playlistNameList.get(position), dataItem);
                }

            }
        });
        playlistDialog.show();
    }

    private void addNewPlaylistClicked(final DIDLObject object) {
        final Dialog dialog = new Dialog(_context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_new_playlist);
        // Stretches the dialog to the full window width; the height follows the content.
        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.setTitle("");
        final EditText playlistNameView = (EditText) dialog.findViewById(R.id.playlistName);
        Button btnAddToPlaylist = (Button) dialog.findViewById(R.id.addToPlaylist);
        btnAddToPlaylist.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                playlistListener.hideKeyPad();
                dialog.cancel();
                // The name is read after the dialog is cancelled; an empty string is only logged
                // and no listener call follows, but a name of spaces is accepted.
                final String playlistName = playlistNameView.getText().toString();
                if (playlistName.isEmpty()) {
                    LibreLogger.d(this, "playlist name cannot be empty");
                } else {
                    // The listener hears that creation has started before the worker thread runs,
                    // so it can show progress.
                    playlistListener.addingPlaylistInitiated(playlistName);
                    threadToAddNewPlaylist(_context, playlistName, object);
                }
            }
        });
        dialog.show();
    }

    /**
     * Mirrors the DIDLObject version for a DataItem; both hand the typed name to
     * threadToAddNewPlaylist.
     */
    private void addNewPlaylistClicked(final DataItem dataItem) {
        final Dialog dialog = new Dialog(_context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_new_playlist);
        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.setTitle("");
        final EditText playlistNameView = (EditText) dialog.findViewById(R.id.playlistName);
        Button btnAddToPlaylist = (Button) dialog.findViewById(R.id.addToPlaylist);
        btnAddToPlaylist.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                playlistListener.hideKeyPad();
                dialog.cancel();
                final String playlistName = playlistNameView.getText().toString();
                if (playlistName.isEmpty()) {
                    LibreLogger.d(this, "playlist name cannot be empty");
                } else {
                    playlistListener.addingPlaylistInitiated(playlistName);
                    threadToAddNewPlaylist(_context, playlistName, dataItem);
                }
            }
        });
        dialog.show();
    }

    /**
     * add new playlist
     *
     * @param _context
     * @param playlistName
     * @param object
     */
    private void threadToAddNewPlaylist(final Context _context,
                                        final String playlistName, final DIDLObject object) {
        // Creating the playlist and adding the first song run on a new thread, so the listener
        // callbacks from this path arrive off the UI thread.
        Thread addNewPlaylistThread = new Thread(new Runnable() {
            public void run() {
                // The song is added only after the playlist row exists, because the add resolves
                // the playlist by name and would find no ID before that.
                boolean addResults = addToPlaylist(playlistName);
                if (addResults) {
                    LibreLogger.d(this, "playlist adding successfull");
                    playlistListener.addingPlaylistSuccessful(playlistName);
                    LibreLogger.d(this, "now adding the song  to this playlist");
                    addSongToPlaylistAndReflectInUI(playlistName, object);
                } else {
                    LibreLogger.d(this, "playlist adding unsuccessfull");
                    playlistListener.addingPlaylistFailed(playlistName);
                }
            }
        });
        addNewPlaylistThread.start();

    }

    /**
     * add new playlist
     *
     * @param _context
     * @param playlistName
     * @param dataItem
     */
    private void threadToAddNewPlaylist(final Context _context,
                                        final String playlistName, final DataItem dataItem) {
        Thread addNewPlaylistThread = new Thread(new Runnable() {
            public void run() {
                // The playlist is created through a listener-less instance, while the song add and
                // all callbacks go through the outer instance and its listener.
                PlaylistUtils playlistUtils = new PlaylistUtils(_context);
                boolean addResults = playlistUtils.addToPlaylist(playlistName);
                if (addResults) {
                    LibreLogger.d(this, "playlist adding successfull");
                    playlistListener.addingPlaylistSuccessful(playlistName);
                    if (playlistUtils != null) {
                        LibreLogger.d(this, "now adding the song  to this playlist");
                        addSongToPlaylistAndReflectInUI(playlistName, dataItem);
                    }
                } else {
                    LibreLogger.d(this, "playlist adding unsuccessfull");
                    playlistListener.addingPlaylistFailed(playlistName);
                }
            }
        });
        addNewPlaylistThread.start();

    }

    // To Add the song to the playlist and show the status of the playlist to
    // the user
    private void addSongToPlaylistAndReflectInUI(final String playListName, final DIDLObject object) {
        // Checks for a duplicate first; a duplicate triggers songAlreadyAvailable and nothing is
        // written.
        final boolean isSongPresent = isSongPresentInPlaylist(playListName, object);

        if (isSongPresent) {
            // song present in playlist,do not add to playlist
            // and reflect to user
            LibreLogger.d(this, "song present in playlist");
            playlistListener.songAlreadyAvailable(object.getTitle(), playListName);
        } else {
            // Runs synchronously on the current thread: the UI thread when a list row is tapped,
            // or the worker thread when it follows threadToAddNewPlaylist.
            threadToAddSongPlaylist(playListName, object);
        }

    }

    private void addSongToPlaylistAndReflectInUI(final String playListName, final DataItem dataItem) {
        // For DataItems the duplicate check always goes to the app database, which is also where
        // addSongToPlaylist stores them.
        final boolean isSongPresent = isSongPresentInPlaylist(playListName, dataItem);
        if (isSongPresent) {
            // song present in playlist,do not add to playlist
            // and reflect to user
            LibreLogger.d(this, "song present in playlist");
            playlistListener.songAlreadyAvailable(dataItem.getItemName(), playListName);
        } else {
            threadToAddSongPlaylist(playListName, dataItem);
        }

    }

    private void threadToAddSongPlaylist(final String playListName, final DIDLObject object) {
        // addSongToPlaylist reports addingSongToPlaylistInitiated itself, so the listener receives
        // "initiated" and then either success or failure.
        boolean addResult = addSongToPlaylist(playListName, object);
        if (addResult) {
            LibreLogger.d(this, "Song added to playlist " + playListName + " successfully");
            playlistListener.addingSongToPlaylistSuccessful(object.getTitle(), playListName);
        } else {
            LibreLogger.d(this, "Playlist insertion unsuccessful");
            playlistListener.addingSongToPlaylistFailed(object.getTitle(), playListName);
        }
    }

    private void threadToAddSongPlaylist(final String playListName, final DataItem dataItem) {
        // Same outcome reporting as the DIDLObject version, using the item name as the track name
        // in the callbacks.
        boolean addResult = addSongToPlaylist(playListName, dataItem);
        if (addResult) {
            LibreLogger.d(this, "Song added to playlist " + playListName + " successfully");
            playlistListener.addingSongToPlaylistSuccessful(dataItem.getItemName(), playListName);
        } else {
            LibreLogger.d(this, "Playlist insertion unsuccessful");
            playlistListener.addingSongToPlaylistFailed(dataItem.getItemName(), playListName);
        }

    }

}
