package com.calletro.achievement.commons;

/**
 * The user's standing in one challenge, as the achievement server answers it (read with Gson):
 * the score and the rank.
 */
public class UserData {

    private double user_score;
    private double rank;

    public double getUser_score() {
        return user_score;
    }

    public double getRank() {
        return rank;
    }
}
