package com.calletro.achievement.commons;

import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Payload of the broker events that load data of one challenge (user score, leaderboards): the
 * challenge id and the listener that gets the answer.
 */
public class ChallengeNotificationEventParam {

    private final String challenge_id;
    private final AsyncTaskListener listener;

    public ChallengeNotificationEventParam(String challengeId, AsyncTaskListener listener) {
        this.challenge_id = challengeId;
        this.listener = listener;
    }

    public String getChallenge_id() {
        return challenge_id;
    }

    public AsyncTaskListener getListener() {
        return listener;
    }
}
