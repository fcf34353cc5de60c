package com.calletro.achievement.model;

/**
 * The achievement server's answer to a posted user action (read with Gson): the points the action
 * earned and the user's score in the challenge after it.
 */
public class ChallengeActionPostResponse {

    private double action_score;
    private double user_score;

    public double getAction_score() {
        return action_score;
    }

    public double getUser_score() {
        return user_score;
    }
}
