/*
 * Contract for switching text subtitle tracks on an ExoPlayer and exposing the track selector the
 * player is built with.
 */
package com.calletro.player.exoplayer;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public interface TrackSelectorI {

    boolean isSubtitlesEnabled(ExoPlayer player);
    void displaySubtitle(ExoPlayer player);
    void hideSubtitle(ExoPlayer player);
    TrackSelector getTrackSelector();

}
