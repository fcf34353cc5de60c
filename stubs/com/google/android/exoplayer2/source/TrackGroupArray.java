/*
 * Stand-in for com.google.android.exoplayer2.source.TrackGroupArray of ExoPlayer r2.7 (exoplayer-core/-ui are not served).
 */
package com.google.android.exoplayer2.source;

/**
 * The track groups of a renderer (the stand-in knows their number only).
 */
public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length;

    public TrackGroupArray() {
        this(0);
    }

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
