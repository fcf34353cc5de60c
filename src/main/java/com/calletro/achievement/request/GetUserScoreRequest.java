/*
 * Fetches the current user's data for one challenge. It resolves the challenge by id through
 * AchievementCenterUtil and runs that challenge's "user_data" Siren action with challenge_id and
 * the shared account and device parameters. The reply is parsed with Gson into UserData for the
 * caller, and a null reply becomes an exception.
 */
package com.calletro.achievement.request;

import com.calletro.achievement.commons.UserData;
import com.calletro.achievement.model.Challenge;
import com.calletro.achievement.util.AchievementCenterUtil;
import com.calletro.siren.components.Field;
import com.calletro.siren.util.SirenUtil;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class GetUserScoreRequest {
    public static final String TAG = GetUserScoreRequest.class.getSimpleName();


    /**
     * No base entity is fetched here, because the challenge entity itself carries the action.
     */
    public static void execute(String challengeId, final AsyncTaskListener<UserData> callback) {

        Challenge challenge = AchievementCenterUtil.getChallengeById(challengeId);

        HashMap<String, Object> params = new HashMap<>();
        params.put("challenge_id", challengeId);

        AchievementRequest.addBaseParams(params);
        // The two shared fields plus challenge_id give three required fields.
        List<Field> mandatoryParams = AchievementRequest.getMandatoryFields();
        Field challengeIdField = new Field();
        challengeIdField.setName("challenge_id");
        mandatoryParams.add(challengeIdField);


        SirenUtil.doSirenAction(challenge, "user_data", params, mandatoryParams, new AsyncTaskListener<String>() {


            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "failed to retrieve user score with error: " + e.getMessage());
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
                APLogger.debug(TAG, "getUserScoreRequest request finished, response from server is: " + response);
                // A null reply is turned into an exception, so onTaskComplete is never called with
                // null here.
                if (response != null) {
                    UserData userData = new Gson().fromJson(response, UserData.class);
                    callback.onTaskComplete(userData);
                } else {
                    callback.handleException(new Exception("result returned null"));
                }
            }
        });

    }


}
