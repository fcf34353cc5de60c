/*
 * Stand-in for com.devbrackets.android.playlistcore.listener.PlaylistListener of PlaylistCore 1.x (playlistcore is not served).
 */
package com.devbrackets.android.playlistcore.listener;

import com.devbrackets.android.playlistcore.manager.IPlaylistItem;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;

/**
 * Told when the current item or the playback state changes.
 */
public interface PlaylistListener<T extends IPlaylistItem> {
    boolean onPlaylistItemChanged(T currentItem, boolean hasNext, boolean hasPrevious);

    boolean onPlaybackStateChanged(PlaylistServiceCore.PlaybackState playbackState);
}
