/*
 * Stand-in for com.devbrackets.android.playlistcore.api.AudioPlayerApi of PlaylistCore 1.x (playlistcore is not served).
 */
package com.devbrackets.android.playlistcore.api;

import android.content.Context;

/**
 * An audio player.
 */
public interface AudioPlayerApi extends MediaPlayerApi {
    void setStreamType(int streamType);

    void setWakeMode(Context context, int mode);
}
