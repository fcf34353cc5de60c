package com.calletro.feed.interfaces;

/**
 * A feed screen that knows whether the timeline's achievement challenge is running: then social
 * actions earn challenge points instead of showing a confirmation.
 */
public interface ChallengeModeI {
    boolean isChallengeMode();
}
