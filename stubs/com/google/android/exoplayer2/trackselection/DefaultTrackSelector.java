/*
 * Stand-in for com.google.android.exoplayer2.trackselection.DefaultTrackSelector of ExoPlayer r2.7 (exoplayer-core is not served).
 */
package com.google.android.exoplayer2.trackselection;

/**
 * The default track selector.
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }
}
