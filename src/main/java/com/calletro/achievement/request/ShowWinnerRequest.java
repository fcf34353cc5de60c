/*
 * Asks the server to show the winner of one challenge. It resolves the challenge by id and runs
 * its "show_winner" Siren action with only the shared account and device parameters. The reply is
 * parsed with Gson into a ChallengeActionPostResponse for the caller, and a null reply becomes an
 * exception.
 */
package com.calletro.achievement.request;

import com.calletro.achievement.model.Challenge;
import com.calletro.achievement.model.ChallengeActionPostResponse;
import com.calletro.achievement.util.AchievementCenterUtil;
import com.calletro.siren.components.Field;
import com.calletro.siren.util.SirenUtil;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class ShowWinnerRequest {
    public static final String TAG = ShowWinnerRequest.class.getSimpleName();


    public static void execute(String challengeId, final AsyncTaskListener<ChallengeActionPostResponse> callback) {

        Challenge challenge = AchievementCenterUtil.getChallengeById(challengeId);


        HashMap<String, Object> params = new HashMap<>();
        // No challenge_id is put here, so the challenge is identified only by the entity whose
        // action is run.
        AchievementRequest.addBaseParams(params);
        // The required fields are just the two shared ones, account_id and device_id.
        List<Field> mandatoryParams = AchievementRequest.getMandatoryFields();


        SirenUtil.doSirenAction(challenge, "show_winner", params, mandatoryParams, new AsyncTaskListener<String>() {


            @Override
            public void handleException(Exception e) {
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
                APLogger.debug(TAG, "Show Winner request finished, response from server is: " + response);
                // A null reply is turned into an exception so the caller is not handed a null
                // response.
                if (response != null) {
                    ChallengeActionPostResponse challengeResponse = new Gson().fromJson(response, ChallengeActionPostResponse.class);
                    callback.onTaskComplete(challengeResponse);
                } else {
                    callback.handleException(new Exception("result returned null"));
                }
            }
        });

    }

}
