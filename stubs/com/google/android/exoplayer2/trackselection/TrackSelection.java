/*
 * Stand-in for com.google.android.exoplayer2.trackselection.TrackSelection of ExoPlayer r2.7 (exoplayer-core is not served).
 */
package com.google.android.exoplayer2.trackselection;

/**
 * A selection of tracks in a group.
 */
public interface TrackSelection {

    /**
     * Makes TrackSelections.
     */
    interface Factory {
    }
}
