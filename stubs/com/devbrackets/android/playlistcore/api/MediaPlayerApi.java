/*
 * Stand-in for com.devbrackets.android.playlistcore.api.MediaPlayerApi of PlaylistCore 1.x (playlistcore is not served).
 */
package com.devbrackets.android.playlistcore.api;

import android.content.Context;
import android.net.Uri;

import com.devbrackets.android.playlistcore.listener.MediaStatusListener;

/**
 * What the playlist service needs of a player.
 */
public interface MediaPlayerApi {
    boolean isPlaying();

    void play();

    void pause();

    void stop();

    void reset();

    void release();

    void setVolume(float left, float right);

    void seekTo(long milliseconds);

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercent();

    /**
     * Sets the media; the player prepares it and then calls onPrepared.
     */
    void setDataSource(Context context, Uri uri);

    void setMediaStatusListener(MediaStatusListener listener);
}
