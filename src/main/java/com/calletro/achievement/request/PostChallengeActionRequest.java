/*
 * Records a user action against a challenge. It resolves the challenge by id and builds
 * challenge_id, action_name and an optional action_points value, plus the shared account and
 * device parameters. It then runs the challenge's "create_user_action" Siren action. The reply is
 * parsed into a ChallengeActionPostResponse, and errors or a null reply reach the caller's
 * handleException.
 */
package com.calletro.achievement.request;

import com.calletro.achievement.model.Challenge;
import com.calletro.achievement.model.ChallengeActionPostResponse;
import com.calletro.achievement.util.AchievementCenterUtil;
import com.calletro.siren.components.Field;
import com.calletro.siren.util.SirenUtil;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class PostChallengeActionRequest {
    public static final String TAG = PostChallengeActionRequest.class.getSimpleName();


    public static void execute(String challengeId, String challengeActionName, String actionPoints,final AsyncTaskListener<ChallengeActionPostResponse> callback) {

        Challenge challenge = AchievementCenterUtil.getChallengeById(challengeId);

        HashMap<String, Object> params = new HashMap<>();
        params.put("challenge_id", challengeId);
        params.put("action_name", challengeActionName);
        // action_points is left out entirely when StringUtil.isEmpty holds, so the server gets no
        // key instead of a blank value. For example, "" is omitted and "10" is sent as the string
        // "10".
        if (!StringUtil.isEmpty(actionPoints))
            params.put("action_points", actionPoints);

        addCommonParams(params);
        // Only challenge_id is added to the shared required fields; action_name and action_points
        // are sent but not listed as required.
        List<Field> mandatoryParams = AchievementRequest.getMandatoryFields();
        Field challengeIdField = new Field();
        challengeIdField.setName("challenge_id");
        mandatoryParams.add(challengeIdField);



        SirenUtil.doSirenAction(challenge, "create_user_action", params, mandatoryParams, new AsyncTaskListener<String>() {


            @Override
            public void handleException(Exception e) {
                // The failure is logged before the caller is notified.
                APLogger.error(TAG, "failed to post challenge action with error: " + e.getMessage());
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
                APLogger.debug(TAG, "postChallengeAction request finished, response from server is: " + response);
                // The reply is parsed into the same response type that ShowWinnerRequest uses.
                if (response != null) {
                    ChallengeActionPostResponse challengeResponse = new Gson().fromJson(response, ChallengeActionPostResponse.class);
                    callback.onTaskComplete(challengeResponse);
                } else {
                    callback.handleException(new Exception("result returned null"));
                }
            }
        });

    }

    /**
     * Delegates to addBaseParams, so the account and device parameters are added after the
     * challenge keys without overlapping them.
     */
    private static void addCommonParams(HashMap<String, Object> params) {
        AchievementRequest.addBaseParams(params);
    }


}
