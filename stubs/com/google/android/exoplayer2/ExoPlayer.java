/*
 * Stand-in for com.google.android.exoplayer2.ExoPlayer of ExoPlayer r2.7 (exoplayer-core/-ui are not served).
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * A player with renderers that plays a MediaSource.
 */
public interface ExoPlayer extends Player {

    void prepare(MediaSource mediaSource);

    int getRendererCount();

    /**
     * The track type (C.TRACK_TYPE_*) of the renderer at the index: 1 audio, 2 video, 3 text.
     */
    int getRendererType(int index);
}
