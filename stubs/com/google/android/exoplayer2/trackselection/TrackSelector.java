/*
 * Stand-in for com.google.android.exoplayer2.trackselection.TrackSelector of ExoPlayer r2.7 (exoplayer-core is not served).
 */
package com.google.android.exoplayer2.trackselection;

/**
 * Selects the tracks a player's renderers play.
 */
public abstract class TrackSelector {
}
