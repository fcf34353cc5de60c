package com.calletro.util.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * A video view that tells its listeners when it plays, pauses and seeks, and keeps the position it
 * was paused at. The listener types are also what the player wrappers report their player's
 * events with (the player object of the event is passed as is).
 */
public class APVideoViewWrapper extends FrameLayout {

    /**
     * Told when the player screen resumes.
     */
    public interface OnResumeListener {
        void onResume();
    }

    /**
     * Told the position (ms) a seek goes to.
     */
    public interface OnSeekListener {
        void seekTo(int position);
    }

    public interface OnPlayListener {
        void onPlay();
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnPlaybackCompletionListener {
        void onPlayabackCompletion(Object mp);
    }

    public interface OnPreparedListener {
        void onPrepared(Object mp);
    }

    /**
     * Returns true when the error was handled.
     */
    public interface OnErrorListener {
        boolean onError(Object mp, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(Object mp, int what, int extra);
    }

    private final VideoView videoView;
    private OnSeekListener onSeekListener;
    private OnPlayListener onPlayListener;
    private OnPauseListener onPauseListener;
    private int cachedCurrentPosition;

    public APVideoViewWrapper(Context context) {
        this(context, null);
    }

    public APVideoViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void start() {
        videoView.start();
        if (onPlayListener != null) {
            onPlayListener.onPlay();
        }
    }

    public void pause() {
        cachedCurrentPosition = getCurrentPosition();
        videoView.pause();
        if (onPauseListener != null) {
            onPauseListener.onPause();
        }
    }

    public void seekTo(int msec) {
        videoView.seekTo(msec);
        if (onSeekListener != null) {
            onSeekListener.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * The position (ms) of the last pause.
     */
    public int getCachedCurrentPosition() {
        return cachedCurrentPosition;
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public void setOnSeekListener(OnSeekListener onSeekListener) {
        this.onSeekListener = onSeekListener;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    public void setOnPauseListener(OnPauseListener onPauseListener) {
        this.onPauseListener = onPauseListener;
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(mp);
            }
        });
    }

    public void setOnPlaybackCompletionListener(final OnPlaybackCompletionListener listener) {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onPlayabackCompletion(mp);
            }
        });
    }
}
