/*
 * Stand-in for com.google.android.exoplayer2.source.MediaSource of ExoPlayer r2.7 (exoplayer-core/-ui are not served).
 */
package com.google.android.exoplayer2.source;

/**
 * A source of media for a player.
 */
public interface MediaSource {
}
