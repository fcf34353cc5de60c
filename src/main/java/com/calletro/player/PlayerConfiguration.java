package com.calletro.player;

import com.calletro.util.ui.APVideoViewWrapper;

/**
 * The full-screen player that is open now and the listener it tells when it resumes (the
 * midrolls of the playable it plays).
 */
public class PlayerConfiguration {

    private Player player;
    private APVideoViewWrapper.OnResumeListener onResumeListener;

    /**
     * The open player screen, or null.
     */
    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public APVideoViewWrapper.OnResumeListener getOnResumeListener() {
        return onResumeListener;
    }

    public void setOnResumeListener(APVideoViewWrapper.OnResumeListener listener) {
        onResumeListener = listener;
    }
}
