/*
 * Carries the challenge id, the challenge name and the timeline id as an immutable payload: each
 * is set once in the constructor and only read through getters.
 */
package com.calletro.achievement.commons;

/**
 * Payload of the broker event that opens a challenge's leaderboard screen.
 */
public class LeaderboardNotificationEventParam {

    private final String challenge_id;
    private final String challengeName;
    private final String timelineId;

    public LeaderboardNotificationEventParam(String challengeId, String challengeName, String timelineId) {
        this.challenge_id = challengeId;
        this.challengeName = challengeName;
        this.timelineId = timelineId;
    }

    public String getChallenge_id() {
        return challenge_id;
    }

    public String getChallengeName() {
        return challengeName;
    }

    public String getTimelineId() {
        return timelineId;
    }
}
