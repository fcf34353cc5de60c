/*
 * Adapts an Android VideoView to playlist-core's VideoPlayerApi. Control calls go to the view, and
 * the view's prepared, completion and error callbacks go to the single MediaStatusListener, with
 * this adapter as their source. The view owns its MediaPlayer, so there is no separate reset or
 * release: stop, reset and release all end playback through stopPlayback.
 */
package com.calletro.player.audio.playlist;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.devbrackets.android.playlistcore.api.VideoPlayerApi;
import com.devbrackets.android.playlistcore.listener.MediaStatusListener;

/**
 * The playlist service's video player: a video view (shown by the app) behind the playlist API.
 */
public class VideoApi implements VideoPlayerApi {

    private final VideoView videoView;
    private MediaStatusListener statusListener;

    public VideoApi(VideoView videoView) {
        this.videoView = videoView;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek listener can only be set on the MediaPlayer, which reaches this code
                // only through the prepared callback, so it is set again on each prepare.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (statusListener != null) {
                            statusListener.onSeekComplete(VideoApi.this);
                        }
                    }
                });
                if (statusListener != null) {
                    statusListener.onPrepared(VideoApi.this);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (statusListener != null) {
                    statusListener.onCompletion(VideoApi.this);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With no listener this returns false, so the VideoView treats the error as not
                // handled.
                return statusListener != null && statusListener.onError(VideoApi.this);
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void play() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void stop() {
        videoView.stopPlayback();
    }

    @Override
    public void reset() {
        videoView.stopPlayback();
    }

    @Override
    public void release() {
        videoView.stopPlayback();
    }

    /**
     * A video view has no volume control of its own; the volume stays as the system sets it.
     */
    @Override
    public void setVolume(float left, float right) {
    }

    @Override
    public void seekTo(long milliseconds) {
        // The cast is needed because VideoView takes an int position in milliseconds.
        videoView.seekTo((int) milliseconds);
    }

    @Override
    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public int getBufferedPercent() {
        // Unlike AudioApi, the buffer progress is asked from the view on each call instead of
        // being kept.
        return videoView.getBufferPercentage();
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        videoView.setVideoURI(uri);
    }

    @Override
    public void setMediaStatusListener(MediaStatusListener listener) {
        statusListener = listener;
    }
}
