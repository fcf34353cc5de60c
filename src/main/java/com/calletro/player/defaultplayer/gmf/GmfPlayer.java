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
import com.calletro.player.defaultplayer.gmf.mediacontroller.GmfMediaController;
import com.calletro.player.defaultplayer.gmf.mediacontroller.ObservablePlayerControl;
import com.calletro.player.defaultplayer.gmf.model.VideoInfo;
import com.calletro.player.defaultplayer.gmf.view.InlineCellFocusListener;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;

/**
 * The inline player of a list cell: a video view with playback controls in the cell's container.
 * It starts by itself when the video is set to auto play (muted unless it starts with audio),
 * and pauses and resumes as the cell leaves and enters the play zone. With an ad tag URL its
 * video ad plays in the cell first, and the video loads when the ad is over.
 */
public class GmfPlayer implements InlineCellFocusListener {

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
    private MediaPlayer mediaPlayer;
    private boolean withSound;
    private ImaAdPlayer adPlayer;

    /**
     * What the controls act on; they reach it through an ObservablePlayerControl, which reports
     * the user's play and pause.
     */
    private final GmfMediaController mediaControls = new GmfMediaController() {
        @Override
        public void start() {
            play();
        }

        @Override
        public void pause() {
            GmfPlayer.this.pause();
        }

        @Override
        public int getDuration() {
            return videoView.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return videoView.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            videoView.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return videoView.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return videoView.getBufferPercentage();
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return !videoInfo.isLive();
        }

        @Override
        public boolean canSeekForward() {
            return !videoInfo.isLive();
        }

        @Override
        public int getAudioSessionId() {
            return videoView.getAudioSessionId();
        }

        @Override
        public void setVolume(boolean mute) {
            withSound = !mute;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
            }
        }

        @Override
        public boolean isVolume() {
            return withSound;
        }
    };

    public GmfPlayer(Activity activity, FrameLayout container, VideoInfo videoInfo, String imaAdUrl, Playable playable) {
        this.activity = activity;
        this.container = container;
        this.videoInfo = videoInfo;
        this.imaAdUrl = imaAdUrl;
        this.playable = playable;
        this.videoView = new VideoView(activity);
        this.controlLayer = new PlaybackControlLayer(activity, new ObservablePlayerControl(mediaControls));
    }

    public void setFullscreenCallback(PlaybackControlLayer.FullscreenCallback callback) {
        controlLayer.setFullscreenCallback(callback);
    }

    public void addActionButton(Drawable icon, String text, View.OnClickListener listener) {
        controlLayer.addActionButton(icon, text, listener);
    }

    /**
     * Puts the video and its controls in the container and loads the video, after its ad.
     */
    public void start() {
        container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controlLayer.attachTo(container);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mediaPlayer = mp;
                mediaControls.setVolume(!videoInfo.isStartWithAudio());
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
        if (StringUtil.isEmpty(imaAdUrl)) {
            videoView.setVideoURI(Uri.parse(videoInfo.getUrl()));
            return;
        }
        adState = AdState.Playing;
        adPlayer = new ImaAdPlayer(activity, container, imaAdUrl, new ImaAdPlayer.AdEndListener() {
            @Override
            public void onAdEnded() {
                adState = AdState.Completed;
                videoView.setVideoURI(Uri.parse(videoInfo.getUrl()));
            }
        });
    }

    public void play() {
        if (adState == AdState.Playing) {
            adPlayer.resume();
            return;
        }
        videoView.start();
        controlLayer.updatePlayPauseButton();
    }

    public void pause() {
        if (adPlayer != null) {
            adPlayer.pause();
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        controlLayer.updatePlayPauseButton();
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
        if (adPlayer != null) {
            adPlayer.release();
        }
        videoView.stopPlayback();
        controlLayer.detach();
        container.removeView(videoView);
        prepared = false;
        mediaPlayer = null;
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
        if (prepared || adState == AdState.Playing) {
            play();
        }
    }

    @Override
    public void focusLost() {
        setActive(false);
        pause();
    }
}
