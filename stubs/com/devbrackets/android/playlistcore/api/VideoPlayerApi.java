/*
 * Stand-in for com.devbrackets.android.playlistcore.api.VideoPlayerApi of PlaylistCore 1.x (playlistcore is not served).
 */
package com.devbrackets.android.playlistcore.api;

/**
 * A video player (a view the app shows).
 */
public interface VideoPlayerApi extends MediaPlayerApi {
}
