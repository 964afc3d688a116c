/*
 * Robolectric tests of PlaylistUtils, which keeps playlists in two stores: MediaStore playlists,
 * served here by a MediaStoreProvider registered under the media authority, hold phone songs,
 * while the app's own database holds server songs, DSD items and speaker items. setUp seeds three
 * tracks of one album. The helpers build DIDLObjects, map a playlist name back to its id, and read
 * MediaStore members in play_order. The dialog tests drive a second PlaylistUtils built with an
 * Activity and a recording listener; they tap list rows and the new-playlist dialog, then compare
 * the exact sequence of listener calls.
 */
package com.drabeza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.drabeza.LibreApplication;
import com.drabeza.ManageDevice.DataItem;
import com.drabeza.R;
import com.drabeza.TEAC.TeacUtility.PlaylistListener;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class PlaylistUtilsTest {
    /**
     * The application context, used both by the non-UI PlaylistUtils and by the resolver that
     * seeds and reads MediaStore.
     */
    private Context context;
    /**
     * Built without a listener; it is both a test subject and the way dialog tests inspect the
     * playlists their screen created.
     */
    private PlaylistUtils playlists;

    /** Records each listener call as "method:args". */
    static class Recorder implements PlaylistListener {
        /**
         * A synchronized list, because calls from the new-playlist path may arrive off the test
         * thread while awaitCall polls the list.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        public void hideKeyPad() { calls.add("hideKeyPad"); }
        public void addingPlaylistInitiated(String p) { calls.add("playlistInitiated:" + p); }
        public void addingPlaylistSuccessful(String p) { calls.add("playlistSuccessful:" + p); }
        public void addingPlaylistFailed(String p) { calls.add("playlistFailed:" + p); }
        public void addingSongToPlaylistInitiated(String s, String p) { calls.add("songInitiated:" + s + ":" + p); }
        public void addingSongToPlaylistSuccessful(String s, String p) { calls.add("songSuccessful:" + s + ":" + p); }
        public void addingSongToPlaylistFailed(String s, String p) { calls.add("songFailed:" + s + ":" + p); }
        public void songAlreadyAvailable(String s, String p) { calls.add("songAlreadyAvailable:" + s + ":" + p); }

        /**
         * Polls every 50 ms, up to 100 times (about five seconds), then fails with every call
         * recorded so far.
         */
        void awaitCall(String call) throws InterruptedException {
            for (int i = 0; i < 100 && !calls.contains(call); i++) {
                Thread.sleep(50);
            }
            assertTrue(calls + " lacks " + call, calls.contains(call));
        }
    }

    @Before
    public void setUp() {
        // Registers the test provider under the media authority, so MediaStore URIs used by the
        // inserts and by PlaylistUtils resolve to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        context = RuntimeEnvironment.getApplication();
        playlists = new PlaylistUtils(context);
        // Three tracks of album 7 with track numbers 1 to 3; audio ids 41 to 43 are the ids
        // phoneSong uses and members() reports.
        addAudio(41, "So What", "Kind of Blue", 7, 1);
        addAudio(42, "Freddie Freeloader", "Kind of Blue", 7, 2);
        addAudio(43, "Blue in Green", "Kind of Blue", 7, 3);
    }

    /**
     * The _data path comes from the name; So What, for example, becomes /sdcard/Music/So
     * What.flac.
     */
    private void addAudio(long id, String name, String album, long albumId, int track) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", "/sdcard/Music/" + name + ".flac");
        values.put("_display_name", name);
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("track", track);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * A DIDLObject with one resource; the id and the URL are the fields the tests change between
     * phone songs and server songs.
     */
    static DIDLObject song(String id, String title, String url) {
        return new DIDLObject().setId(id).setTitle(title).addResource(new Res(url));
    }

    /**
     * Copies the form of a phone media server item: for 41 this gives id 1-3-41 and a URL on
     * LOCAL_IP port 8080 ending in audio-item-41.
     */
    private static DIDLObject phoneSong(long audioId, String title) {
        return song("1-3-" + audioId, title, "http://" + LibreApplication.LOCAL_IP + ":8080/audio-item-" + audioId);
    }

    /**
     * Reverse lookup in getPlaylistMap, whose keys are playlist ids (cast to Long) and whose
     * values are names; the first match wins, and null means no playlist has that name.
     */
    private Long playlistId(String playlist) {
        for (Object key : playlists.getPlaylistMap().keySet()) {
            if (playlists.getPlaylistMap().get(key).equals(playlist)) {
                return (Long) key;
            }
        }
        return null;
    }

    /** Each member of a playlist as "audio_id@play_order". */
    private List<String> members(String playlist) {
        // Queries the playlist's MediaStore members URI sorted by play_order; each row becomes
        // text such as 42@0.
        List<String> rows = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId(playlist)),
                new String[]{"audio_id", "play_order"}, null, null, "play_order");
        while (cursor.moveToNext()) {
            rows.add(cursor.getLong(0) + "@" + cursor.getInt(1));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void playlistsAreCreatedListedAndDeletedFromBothStores() {
        // getPlaylistArray is expected to list names in creation order.
        assertTrue(playlists.addToPlaylist("Road"));
        assertTrue(playlists.addToPlaylist("Jazz"));
        assertEquals(List.of("Road", "Jazz"), playlists.getPlaylistArray());
        assertEquals(2, playlists.getPlaylistMap().size());
        assertTrue(playlists.getPlaylistMap().containsValue("Jazz"));

        // A song on another host with an id outside 1-3-, which belongs in the app database rather
        // than MediaStore.
        DIDLObject serverSong = song("0-4-17", "Nardis", "http://nas.local:9000/nardis.flac");
        assertTrue(playlists.addSongToPlaylist("Road", phoneSong(41, "So What")));
        assertTrue(playlists.addSongToPlaylist("Road", serverSong));

        // deletePlaylist returns the number of playlists removed, here 1.
        assertEquals(1, playlists.deletePlaylist("Road"));
        assertEquals(List.of("Jazz"), playlists.getPlaylistArray());
        assertFalse(playlists.isSongPresentInPlaylist("Road", serverSong));
        // Re-creating the same name gives a new playlist, so any entry still found would be one
        // the deletion left behind.
        assertTrue(playlists.addToPlaylist("Road"));
        assertFalse("the app database rows went with the playlist",
                playlists.isSongPresentInPlaylist("Road", serverSong));
        // The new playlist also has no MediaStore members.
        assertEquals(List.of(), members("Road"));
    }

    @Test
    public void phoneSongsAndAlbumsGoToMediaStoreInTrackOrder() {
        playlists.addToPlaylist("Road");
        DIDLObject freddie = phoneSong(42, "Freddie Freeloader");
        // Presence is checked before and after the add, which shows that addSongToPlaylist is what
        // made the song present.
        assertFalse(playlists.isSongPresentInPlaylist("Road", freddie));
        assertTrue(playlists.addSongToPlaylist("Road", freddie));
        assertTrue(playlists.isSongPresentInPlaylist("Road", freddie));

        // The id ends in 7, matching the album_id of the three seeded tracks.
        DIDLObject album = new DIDLObject().setId("1-2-7").setTitle("Kind of Blue");
        assertTrue(playlists.addAlbumToPlaylist("Road", album));
        // Freddie (42) was added first, so it keeps play_order 0; the album adds only the missing
        // tracks, in track order, 41 then 43, at orders 1 and 2.
        assertEquals(List.of("42@0", "41@1", "43@2"), members("Road"));
        assertFalse("every track is present already", playlists.addAlbumToPlaylist("Road", album));

        // Returns the number of rows removed; the remaining members keep their play_order values,
        // which leaves a gap at 0.
        assertEquals(1, playlists.deleteSongFromPlaylist("Road", freddie));
        assertFalse(playlists.isSongPresentInPlaylist("Road", freddie));
        assertEquals(List.of("41@1", "43@2"), members("Road"));
    }

    @Test
    public void serverSongsDsdSongsAndSpeakerItemsGoToTheAppDatabase() {
        playlists.addToPlaylist("Road");
        playlists.addToPlaylist("Jazz");
        DIDLObject serverSong = song("0-4-17", "Nardis", "http://nas.local:9000/nardis.flac");
        // The URL is on LOCAL_IP like a phone song, but the id audio-item-2-6-55 marks a DSD item,
        // which is expected in the app database.
        DIDLObject dsdSong = phoneSong(0, "Flamenco Sketches").setId("audio-item-2-6-55");
        assertTrue(playlists.addSongToPlaylist("Road", serverSong));
        assertTrue(playlists.addSongToPlaylist("Road", dsdSong));
        // The same song is put in two playlists, so the later delete can be shown to affect only
        // one of them.
        assertTrue(playlists.addSongToPlaylist("Jazz", serverSong));
        assertTrue(playlists.isSongPresentInPlaylist("Road", serverSong));
        assertTrue(playlists.isSongPresentInPlaylist("Road", dsdSong));
        assertEquals("neither went to MediaStore", List.of(), members("Road"));

        assertEquals(1, playlists.deleteSongFromPlaylist("Road", serverSong));
        assertFalse(playlists.isSongPresentInPlaylist("Road", serverSong));
        assertTrue("the other playlist keeps it", playlists.isSongPresentInPlaylist("Jazz", serverSong));
        // As listed from the app database, the DSD song's id holds "2-0-" and the playlist id.
        DIDLObject listedDsd = phoneSong(0, "Flamenco Sketches").setId("audio-item-2-0-" + playlistId("Road") + "-55");
        assertEquals(1, playlists.deleteSongFromPlaylist("Road", listedDsd));
        assertFalse(playlists.isSongPresentInPlaylist("Road", dsdSong));

        // A DataItem built from only a name is accepted as a playlist entry.
        assertTrue(playlists.addSongToPlaylist("Road", new DataItem("Radio Paradise")));
    }

    @Test
    public void unknownPlaylistChangesNothing() {
        // No playlist exists, so each operation on an unknown name, for every kind of entry, must
        // return false or 0 and create no playlist.
        DIDLObject serverSong = song("0-4-17", "Nardis", "http://nas.local:9000/nardis.flac");
        assertFalse(playlists.addSongToPlaylist("Nope", serverSong));
        assertFalse(playlists.addSongToPlaylist("Nope", phoneSong(41, "So What")));
        assertFalse(playlists.addSongToPlaylist("Nope", new DataItem("Radio Paradise")));
        assertFalse(playlists.addAlbumToPlaylist("Nope", new DIDLObject().setTitle("Kind of Blue")));
        assertFalse(playlists.isSongPresentInPlaylist("Nope", serverSong));
        assertEquals(0, playlists.deleteSongFromPlaylist("Nope", serverSong));
        assertEquals(0, playlists.deleteSongFromPlaylist("Nope", phoneSong(41, "So What")));
        assertEquals(0, playlists.deletePlaylist("Nope"));
        assertEquals(List.of(), playlists.getPlaylistArray());
    }

    private static ListView list(Dialog dialog) {
        // The list of playlist names in the chooser dialog.
        return (ListView) dialog.findViewById(R.id.playlistListview);
    }

    /** Taps "new playlist", types the name, taps add. */
    private static void newPlaylist(Dialog listDialog, String name) {
        // The click opens a second dialog, which becomes the latest one, and the name is typed
        // into that dialog.
        listDialog.findViewById(R.id.addNewPlaylist).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.playlistName)).setText(name);
        nameDialog.findViewById(R.id.addToPlaylist).performClick();
    }

    @Test
    public void songDialogAddsToTappedOrNewPlaylist() throws Exception {
        // A started Activity is needed because this PlaylistUtils shows dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        // screen and playlists are separate instances over the same stores, so playlists sees what
        // screen adds.
        PlaylistUtils screen = new PlaylistUtils(activity, recorder);
        playlists.addToPlaylist("Road");
        DIDLObject song = phoneSong(41, "So What");

        screen.addToPlaylistDialog(song);
        ListView list = list(ShadowDialog.getLatestDialog());
        // Row 0 is Road, the only playlist; the calls are compared right after the tap, so the add
        // is expected to finish before performItemClick returns.
        list.performItemClick(null, 0, 0);
        assertEquals(List.of("songInitiated:So What:Road", "songSuccessful:So What:Road"), recorder.calls);

        recorder.calls.clear();
        screen.addToPlaylistDialog(song);
        list(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
        // A second tap for the same song reports only songAlreadyAvailable, with no initiated and
        // successful pair.
        assertEquals(List.of("songAlreadyAvailable:So What:Road"), recorder.calls);

        recorder.calls.clear();
        screen.addToPlaylistDialog(song);
        // An empty name only hides the keypad and creates no playlist.
        newPlaylist(ShadowDialog.getLatestDialog(), "");
        assertEquals(List.of("hideKeyPad"), recorder.calls);
        assertEquals(List.of("Road"), playlists.getPlaylistArray());

        recorder.calls.clear();
        screen.addToPlaylistDialog(song);
        newPlaylist(ShadowDialog.getLatestDialog(), "Night");
        // Creating a playlist may finish later, so the test waits for the last expected call
        // before comparing the whole sequence.
        recorder.awaitCall("songSuccessful:So What:Night");
        // The expected order: keypad hidden, playlist created, then the song added to the new
        // playlist.
        assertEquals(List.of("hideKeyPad", "playlistInitiated:Night", "playlistSuccessful:Night",
                "songInitiated:So What:Night", "songSuccessful:So What:Night"), recorder.calls);
        assertTrue(playlists.isSongPresentInPlaylist("Night", song));
    }

    @Test
    public void speakerItemDialogAddsToTappedOrNewPlaylist() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        PlaylistUtils screen = new PlaylistUtils(activity, recorder);
        playlists.addToPlaylist("Road");
        // A speaker item goes through the same dialog flow; the listener calls carry its name
        // where a song title would appear.
        DataItem item = new DataItem("Radio Paradise");

        screen.addToPlaylistDialog(item);
        list(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
        screen.addToPlaylistDialog(item);
        list(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
        // The first tap adds the item and the second reports that it is already there, just as for
        // a song.
        assertEquals(List.of("songInitiated:Radio Paradise:Road", "songSuccessful:Radio Paradise:Road",
                "songAlreadyAvailable:Radio Paradise:Road"), recorder.calls);

        recorder.calls.clear();
        screen.addToPlaylistDialog(item);
        newPlaylist(ShadowDialog.getLatestDialog(), "Night");
        recorder.awaitCall("songSuccessful:Radio Paradise:Night");
        assertEquals(List.of("hideKeyPad", "playlistInitiated:Night", "playlistSuccessful:Night",
                "songInitiated:Radio Paradise:Night", "songSuccessful:Radio Paradise:Night"), recorder.calls);
    }

    @Test
    public void browseEntriesAreClassified() {
        // A musicAlbum container whose parent is 1-2 counts as an album folder; the same class
        // under parent 2-5-1 does not.
        DIDLObject album = new DIDLObject().setParentID("1-2")
                .setClazz(new DIDLObject.Class("object.container.album.musicAlbum"));
        assertTrue(PlaylistUtils.isAlbumFolder(album));
        assertFalse("under 2-5", PlaylistUtils.isAlbumFolder(album.setParentID("2-5-1")));
        assertFalse(PlaylistUtils.isOnlyMusicItem(album));
        assertTrue(PlaylistUtils.isOnlyMusicItem(new DIDLObject()
                .setClazz(new DIDLObject.Class("object.item.audioItem.musicTrack"))));
        // A DIDLObject with no class is not a music item.
        assertFalse(PlaylistUtils.isOnlyMusicItem(new DIDLObject()));
    }

    @Test
    public void bundlesCarryNamesAndResult() {
        // Each getBundle overload stores the playlist name, the track name when one is given, and
        // a boolean or int result under HANDLER_PLAYLIST_RESULT.
        Bundle added = playlists.getBundle("So What", "Road", true);
        assertEquals("So What", added.getString(PlaylistUtils.TRACK_NAME));
        assertEquals("Road", added.getString(PlaylistUtils.PLAYLIST_NAME));
        assertTrue(added.getBoolean(PlaylistUtils.HANDLER_PLAYLIST_RESULT));
        assertEquals(3, playlists.getBundle("So What", "Road", 3).getInt(PlaylistUtils.HANDLER_PLAYLIST_RESULT));
        Bundle removed = playlists.getBundle("Road", 2);
        assertFalse(removed.containsKey(PlaylistUtils.TRACK_NAME));
        assertEquals(2, removed.getInt(PlaylistUtils.HANDLER_PLAYLIST_RESULT));
        // The default of true shows that a stored false is read, rather than a missing key.
        assertFalse(playlists.getBundle("Road", false).getBoolean(PlaylistUtils.HANDLER_PLAYLIST_RESULT, true));
    }
}
