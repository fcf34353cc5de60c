/*
 * Stand-in for io.vov.vitamio.MediaPlayer of the Vitamio player library (not served): the player
 * handed to the listeners, here over the platform's android.media.MediaPlayer.
 */
package io.vov.vitamio;

/**
 * A Vitamio media player.
 */
public class MediaPlayer {

    /**
     * Told when playback completed.
     */
    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    /**
     * Told about info events; returns true when handled.
     */
    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    /**
     * Told about errors; returns true when handled.
     */
    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    /**
     * Told when the media is prepared.
     */
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    /**
     * Told when a seek completed.
     */
    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    private final android.media.MediaPlayer platformPlayer;

    public MediaPlayer(android.media.MediaPlayer platformPlayer) {
        this.platformPlayer = platformPlayer;
    }

    public long getDuration() {
        return platformPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return platformPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return platformPlayer.isPlaying();
    }
}
