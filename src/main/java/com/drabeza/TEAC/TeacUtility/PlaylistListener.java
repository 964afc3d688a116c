/*
 * Callbacks a screen implements to follow adding a playlist and adding a song to one: each has
 * initiated, successful and failed notices, plus a notice for a song already present and one to
 * hide the keypad.
 */
package com.drabeza.TEAC.TeacUtility;

/**
 * What a screen hears of PlaylistUtils' add-to-playlist steps.
 */
public interface PlaylistListener {
    void hideKeyPad();

    void addingPlaylistInitiated(String playlistName);

    void addingPlaylistSuccessful(String playlistName);

    void addingPlaylistFailed(String playlistName);

    void addingSongToPlaylistInitiated(String songName, String playlistName);

    void addingSongToPlaylistSuccessful(String songName, String playlistName);

    void addingSongToPlaylistFailed(String songName, String playlistName);

    void songAlreadyAvailable(String songName, String playlistName);
}
