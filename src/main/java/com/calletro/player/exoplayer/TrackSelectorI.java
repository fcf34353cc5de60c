package com.calletro.player.exoplayer;

import com.google.android.exoplayer2.b.h;
import com.google.android.exoplayer2.g;

/**
 * Implementations take the player on every call rather than storing it.
 */
public interface TrackSelectorI {

    boolean isSubtitlesEnabled(g player);
    void displaySubtitle(g player);
    void hideSubtitle(g player);
    h getTrackSelector();

}
