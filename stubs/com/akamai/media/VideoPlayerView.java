/*
 * Stand-in for com.akamai.media.VideoPlayerView of the Akamai media player SDK (not served). It
 * plays through the platform's android.media.MediaPlayer and reports the SDK's events: 2 when
 * the stream is prepared and playing, 1 when it finished, 3 on an error. Times are in seconds.
 */
package com.akamai.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

/**
 * The Akamai player view.
 */
public class VideoPlayerView extends View {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private IPlayerEventsListener eventsListener;
    private String license;
    private boolean adjustTimestamps;
    private boolean logEnabled;
    private boolean prepared;
    private boolean paused;
    private int startPosition;

    public VideoPlayerView(Context context) {
        super(context);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (startPosition > 0) {
                    mp.seekTo(startPosition * 1000);
                    startPosition = 0;
                }
                mp.start();
                event(2);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                event(1);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                event(3);
                return true;
            }
        });
    }

    private void event(int type) {
        if (eventsListener != null) {
            eventsListener.onPlayerEvent(type);
        }
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setEventsListener(IPlayerEventsListener listener) {
        eventsListener = listener;
    }

    public void setAdjustTimestamps(boolean adjustTimestamps) {
        this.adjustTimestamps = adjustTimestamps;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void playUrl(String url) {
        prepared = false;
        paused = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            event(3);
        }
    }

    /**
     * Plays the url from the position (seconds).
     */
    public void playUrl(String url, int startSeconds) {
        playUrl(url);
        startPosition = startSeconds;
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public void resume() {
        if (prepared && paused) {
            mediaPlayer.start();
            paused = false;
        }
    }

    public void stop() {
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    /**
     * Seeks to the position in seconds.
     */
    public void seek(int seconds, int mode) {
        if (prepared) {
            mediaPlayer.seekTo(seconds * 1000);
        }
    }

    public boolean isPlaying() {
        return prepared && (mediaPlayer.isPlaying() || paused);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Seconds.
     */
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() / 1000 : 0;
    }

    /**
     * Seconds.
     */
    public int getTimePosition() {
        return prepared ? mediaPlayer.getCurrentPosition() / 1000 : 0;
    }

    public void onDestroy() {
        prepared = false;
        mediaPlayer.release();
    }
}
