/*
 * Stand-in for com.devbrackets.android.playlistcore.service.RemoteActions of PlaylistCore 1.x (playlistcore is not served).
 */
package com.devbrackets.android.playlistcore.service;

/**
 * The intent actions and extras the playlist service handles.
 */
public final class RemoteActions {
    public static final String ACTION_START_SERVICE = "playlistcore.start_service";
    public static final String ACTION_PLAY_PAUSE = "playlistcore.play_pause";
    public static final String ACTION_PREVIOUS = "playlistcore.previous";
    public static final String ACTION_NEXT = "playlistcore.next";
    public static final String ACTION_STOP = "playlistcore.stop";
    public static final String ACTION_SEEK_STARTED = "playlistcore.seek_started";
    public static final String ACTION_SEEK_ENDED = "playlistcore.seek_ended";

    public static final String ACTION_EXTRA_SEEK_POSITION = "playlistcore.seek_position";
    public static final String ACTION_EXTRA_START_PAUSED = "playlistcore.start_paused";

    private RemoteActions() {
    }
}
