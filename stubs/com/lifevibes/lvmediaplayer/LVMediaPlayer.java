/*
 * Stand-in for com.lifevibes.lvmediaplayer.LVMediaPlayer of the LifeVibes media player SDK (not
 * served): the platform MediaPlayer with the Verimatrix DRM settings and a LifeVibes video view.
 * The DRM settings are kept; playback is the platform player's.
 */
package com.lifevibes.lvmediaplayer;

import android.content.Context;
import android.media.MediaPlayer;

import com.lifevibes.LVSurfaceView;

/**
 * The LifeVibes player.
 */
public class LVMediaPlayer extends MediaPlayer {

    private final Context context;
    private String verimatrixBootAddress;
    private String verimatrixCompanyName;
    private LVSurfaceView videoView;

    public LVMediaPlayer(Context context) {
        this.context = context;
    }

    public void setVerimatrixBootAddress(String bootAddress) {
        verimatrixBootAddress = bootAddress;
    }

    public void setVerimatrixCompanyName(String companyName) {
        verimatrixCompanyName = companyName;
    }

    /**
     * Renders to the view's surface (null: no surface).
     */
    public void setVideoView(LVSurfaceView view) {
        videoView = view;
        setDisplay(view != null ? view.getHolder() : null);
    }
}
