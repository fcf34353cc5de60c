/*
 * Stand-in for com.devbrackets.android.playlistcore.listener.ProgressListener of PlaylistCore 1.x (playlistcore is not served).
 */
package com.devbrackets.android.playlistcore.listener;

import com.devbrackets.android.playlistcore.event.MediaProgress;

/**
 * Told about the playback progress.
 */
public interface ProgressListener {
    boolean onProgressUpdated(MediaProgress mediaProgress);
}
