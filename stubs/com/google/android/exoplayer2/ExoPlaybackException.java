/*
 * Stand-in for com.google.android.exoplayer2.ExoPlaybackException of ExoPlayer r2.7 (exoplayer-core/-ui are not served).
 */
package com.google.android.exoplayer2;

/**
 * A playback failure.
 */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
