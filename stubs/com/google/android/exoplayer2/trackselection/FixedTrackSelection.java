/*
 * Stand-in for com.google.android.exoplayer2.trackselection.FixedTrackSelection of ExoPlayer r2.7 (exoplayer-core is not served).
 */
package com.google.android.exoplayer2.trackselection;

/**
 * A selection of a single fixed track.
 */
public final class FixedTrackSelection {

    /**
     * Makes FixedTrackSelections.
     */
    public static final class Factory implements TrackSelection.Factory {
    }
}
