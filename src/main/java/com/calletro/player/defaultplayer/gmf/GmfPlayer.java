package com.calletro.player.defaultplayer.gmf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.calletro.player.defaultplayer.gmf.layeredvideo.PlaybackControlLayer;
import com.calletro.player.defaultplayer.gmf.model.VideoInfo;
import com.calletro.player.defaultplayer.gmf.view.InlineCellFocusListener;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.APLogger;

/**
 * The inline player of a list cell: a video view with playback controls in the cell's container.
 * It starts by itself when the video is set to auto play (muted unless it starts with audio),
 * and pauses and resumes as the cell leaves and enters the play zone. The ad URL is kept for the
 * ad state; no ad SDK plays ads inline here.
 */
public class GmfPlayer implements InlineCellFocusListener, PlaybackControlLayer.PlaybackControl {

    private static final String TAG = GmfPlayer.class.getSimpleName();

    /**
     * The state of the ad before the video.
     */
    public enum AdState {
        None,
        Playing,
        Paused,
        Completed
    }

    private final Activity activity;
    private final FrameLayout container;
    private final VideoInfo videoInfo;
    private final String imaAdUrl;
    private final Playable playable;
    private final VideoView videoView;
    private final PlaybackControlLayer controlLayer;
    private AdState adState = AdState.None;
    private boolean active = true;
    private boolean prepared;
    private int pendingPosition;

    public GmfPlayer(Activity activity, FrameLayout container, VideoInfo videoInfo, String imaAdUrl, Playable playable) {
        this.activity = activity;
        this.container = container;
        this.videoInfo = videoInfo;
        this.imaAdUrl = imaAdUrl;
        this.playable = playable;
        this.videoView = new VideoView(activity);
        this.controlLayer = new PlaybackControlLayer(activity, this);
    }

    public void setFullscreenCallback(PlaybackControlLayer.FullscreenCallback callback) {
        controlLayer.setFullscreenCallback(callback);
    }

    public void addActionButton(Drawable icon, String text, View.OnClickListener listener) {
        controlLayer.addActionButton(icon, text, listener);
    }

    /**
     * Puts the video and its controls in the container and loads the video.
     */
    public void start() {
        container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controlLayer.attachTo(container);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (!videoInfo.isStartWithAudio()) {
                    mp.setVolume(0f, 0f);
                }
                if (pendingPosition > 0) {
                    videoView.seekTo(pendingPosition);
                    pendingPosition = 0;
                }
                if (videoInfo.isAutoPlay() && active) {
                    play();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                APLogger.error(TAG, "inline playback error " + what + "/" + extra + " for " + videoInfo.getUrl());
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(videoInfo.getUrl()));
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void play() {
        videoView.start();
        controlLayer.updatePlayPauseButton();
    }

    @Override
    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        controlLayer.updatePlayPauseButton();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * Seeks to the position (ms), once the video is prepared.
     */
    public void setPlaybackPosition(int position) {
        if (prepared) {
            videoView.seekTo(position);
        } else {
            pendingPosition = position;
        }
    }

    /**
     * Stops the video and removes it and its controls from the container.
     */
    public void release() {
        videoView.stopPlayback();
        controlLayer.detach();
        container.removeView(videoView);
        prepared = false;
    }

    /**
     * An inactive player does not start by itself.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public AdState getAdState() {
        return adState;
    }

    public void setAdState(AdState adState) {
        this.adState = adState;
    }

    @Override
    public void focusGained() {
        setActive(true);
        if (prepared) {
            play();
        }
    }

    @Override
    public void focusLost() {
        setActive(false);
        pause();
    }
}
