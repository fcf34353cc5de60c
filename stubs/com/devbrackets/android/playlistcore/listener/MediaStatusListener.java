/*
 * Stand-in for com.devbrackets.android.playlistcore.listener.MediaStatusListener of PlaylistCore 1.x (playlistcore is not served).
 */
package com.devbrackets.android.playlistcore.listener;

import com.devbrackets.android.playlistcore.api.MediaPlayerApi;

/**
 * Player events that the playlist service listens for.
 */
public interface MediaStatusListener {
    void onPrepared(MediaPlayerApi mediaPlayerApi);

    void onBufferingUpdate(MediaPlayerApi mediaPlayerApi, int percent);

    void onSeekComplete(MediaPlayerApi mediaPlayerApi);

    void onCompletion(MediaPlayerApi mediaPlayerApi);

    boolean onError(MediaPlayerApi mediaPlayerApi);
}
