package com.calletro.util.ui;

/**
 * The video view of the player screens; here only the listener types its player engines take.
 */
public class APVideoViewWrapper {

    /**
     * Told when the media is ready to play; mp is the engine's player (null for some engines).
     */
    public interface OnPreparedListener {
        void onPrepared(Object mp);
    }

    /**
     * Told about a playback error; returns true when it handled the error.
     */
    public interface OnErrorListener {
        boolean onError(Object mp, int what, int extra);
    }

    /**
     * Told when the media played to its end.
     */
    public interface OnPlaybackCompletionListener {
        void onPlayabackCompletion(Object mp);
    }

    /**
     * Told about the engine's info codes (buffering start 701, end 702, ...).
     */
    public interface OnInfoListener {
        void onInfo(Object mp, int what, int extra);
    }
}
