/*
 * Stand-in for io.vov.vitamio.widget.VideoView of the Vitamio player library (not served): a
 * video view over the platform's android.widget.VideoView that reports to Vitamio listeners.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

/**
 * A Vitamio video view.
 */
public class VideoView extends FrameLayout {

    private final android.widget.VideoView platformView;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    public VideoView(Context context) {
        super(context);
        // Playback here is the platform VideoView's, using the device's own decoders, rather than
        // Vitamio's native player.
        platformView = new android.widget.VideoView(context);
        addView(platformView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoURI(Uri uri) {
        platformView.setVideoURI(uri);
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        platformView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final android.media.MediaPlayer mp) {
                // A listener set with setOnSeekCompleteListener is reached only through this hook,
                // so it gets no seek completions unless setOnPreparedListener was called before
                // the media was prepared.
                mp.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(android.media.MediaPlayer seeked) {
                        if (onSeekCompleteListener != null) {
                            onSeekCompleteListener.onSeekComplete(new MediaPlayer(seeked));
                        }
                    }
                });
                if (listener != null) {
                    listener.onPrepared(new MediaPlayer(mp));
                }
            }
        });
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        platformView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion(new MediaPlayer(mp));
                }
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        platformView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener != null && listener.onError(new MediaPlayer(mp), what, extra);
            }
        });
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
        platformView.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return listener != null && listener.onInfo(new MediaPlayer(mp), what, extra);
            }
        });
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void start() {
        platformView.start();
    }

    public void pause() {
        platformView.pause();
    }

    public void seekTo(long milliseconds) {
        // The long position is narrowed to int for the platform view.
        platformView.seekTo((int) milliseconds);
    }

    public long getCurrentPosition() {
        return platformView.getCurrentPosition();
    }

    public long getDuration() {
        return platformView.getDuration();
    }

    public boolean isPlaying() {
        return platformView.isPlaying();
    }

    public void stopPlayback() {
        platformView.stopPlayback();
    }
}
