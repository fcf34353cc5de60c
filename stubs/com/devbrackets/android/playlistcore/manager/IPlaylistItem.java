/*
 * Stand-in for com.devbrackets.android.playlistcore.manager.IPlaylistItem of PlaylistCore 1.x (playlistcore is not served).
 */
package com.devbrackets.android.playlistcore.manager;

/**
 * An item of a playlist.
 */
public interface IPlaylistItem {
    long getId();

    long getPlaylistId();

    /**
     * 1 = audio, 2 = video.
     */
    int getMediaType();

    String getMediaUrl();

    String getDownloadedMediaUri();

    String getThumbnailUrl();

    String getArtworkUrl();

    String getTitle();

    String getAlbum();

    String getArtist();
}
