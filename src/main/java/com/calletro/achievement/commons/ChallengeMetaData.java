package com.calletro.achievement.commons;

/**
 * What the achievement center answers about a loaded challenge: whether it is running now.
 */
public class ChallengeMetaData {

    private boolean live;

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
