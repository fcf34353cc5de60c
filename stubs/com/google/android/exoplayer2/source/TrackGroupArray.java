/*
 * Stand-in for com.google.android.exoplayer2.source.TrackGroupArray of ExoPlayer r2.7 (exoplayer-core/-ui are not served).
 */
package com.google.android.exoplayer2.source;

/**
 * The track groups of a renderer; none are known without decoding, so it is empty.
 */
public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length;

    public TrackGroupArray() {
        this.length = 0;
    }
}
