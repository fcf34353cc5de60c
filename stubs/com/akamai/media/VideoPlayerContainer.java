/*
 * Stand-in for com.akamai.media.VideoPlayerContainer of the Akamai media player SDK (not served):
 * the layout holding the player view.
 */
package com.akamai.media;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds a VideoPlayerView.
 */
public class VideoPlayerContainer extends FrameLayout {

    private final VideoPlayerView videoPlayer;
    private int mode;

    public VideoPlayerContainer(Context context) {
        super(context);
        videoPlayer = new VideoPlayerView(context);
        if (context != null) {
            addView(videoPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public VideoPlayerView getVideoPlayer() {
        return videoPlayer;
    }
}
