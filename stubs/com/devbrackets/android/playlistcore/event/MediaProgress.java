/*
 * Stand-in for com.devbrackets.android.playlistcore.event.MediaProgress of PlaylistCore 1.x (playlistcore is not served).
 */
package com.devbrackets.android.playlistcore.event;

/**
 * A playback position, buffer percent and duration (ms).
 */
public class MediaProgress {

    private final long position;
    private final int bufferPercent;
    private final long duration;

    public MediaProgress(long position, int bufferPercent, long duration) {
        this.position = position;
        this.bufferPercent = bufferPercent;
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    public long getDuration() {
        return duration;
    }
}
