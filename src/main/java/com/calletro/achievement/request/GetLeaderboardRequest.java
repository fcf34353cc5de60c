/*
 * Fetches the leaderboard for one challenge. It looks up the challenge by id, sends challenge_id
 * with the shared account and device parameters, and picks one of two Siren calls on that
 * challenge. One call is the friends leaderboard action and the other is the general leaderboard
 * link. Both routes share one listener, which parses the reply with Gson into a Leaderboard or
 * reports a null reply as an exception.
 */
package com.calletro.achievement.request;

import com.calletro.achievement.model.Challenge;
import com.calletro.achievement.model.Leaderboard;
import com.calletro.achievement.util.AchievementCenterUtil;
import com.calletro.siren.components.Field;
import com.calletro.siren.util.SirenUtil;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class GetLeaderboardRequest {
    public static final String TAG = GetLeaderboardRequest.class.getSimpleName();

    public static void execute(final String challengeId, final boolean isFriendsLeaderboard, final AsyncTaskListener<Leaderboard> callback) {

        // The challenge is resolved through AchievementCenterUtil, and the Siren call looks up its
        // action or link on that entity.
        Challenge challenge = AchievementCenterUtil.getChallengeById(challengeId);

        HashMap<String, Object> params = new HashMap<>();
        params.put("challenge_id", challengeId);

        AchievementRequest.addBaseParams(params);
        // Starts from the two shared fields and adds challenge_id, giving three required fields.
        List<Field> mandatoryParams = AchievementRequest.getMandatoryFields();
        Field challengeIdField = new Field();
        challengeIdField.setName("challenge_id");
        mandatoryParams.add(challengeIdField);


        // A single listener serves both branches, so success and error handling are the same for
        // either kind of leaderboard.
        AsyncTaskListener<String> responseListener = new AsyncTaskListener<String>() {


            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "failed to retrieve leaderboard with error: " + e.getMessage());
                callback.handleException(e);
            }

            @Override
            public void onTaskComplete(final String result) {
                handleResponse(result);
            }

            @Override
            public void onTaskStart() {

            }

            public void handleResponse(String response) {
                // isFriendsLeaderboard is logged so that replies from the two routes can be told
                // apart in the log.
                APLogger.debug(TAG, "getLeaderRequest request finished." + "is Friends leaderboard " + isFriendsLeaderboard + " , response from server is: " + response);
                if (response != null) {
                    Leaderboard leaderboard = new Gson().fromJson(response, Leaderboard.class);
                    callback.onTaskComplete(leaderboard);
                } else {
                    callback.handleException(new Exception("result returned null"));
                }
            }
        };


        // When true, doSirenAction runs the "challenge_user_friends_leaderboard" action. When
        // false, navigateToLink follows the "challenge_leaderboard" link. Both use the same
        // parameters and required fields.
        if (isFriendsLeaderboard) {
            SirenUtil.doSirenAction(challenge, "challenge_user_friends_leaderboard", params, mandatoryParams, responseListener);
        } else {
            SirenUtil.navigateToLink(challenge, "challenge_leaderboard", params, mandatoryParams, responseListener);
        }

    }


}
