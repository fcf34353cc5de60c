/*
 * Loads a filtered list of challenges in two asynchronous steps. First it obtains the achievement
 * base entity from AchievementCenterManager. Then it runs that entity's "list_challenges" Siren
 * action with the shared account and device parameters plus the refs, active and completed
 * filters. The reply is parsed into a wrapper Entity, and each of its sub-entities is converted
 * into a Challenge. A failure at either step, or a null reply, reaches the caller's
 * handleException.
 */
package com.calletro.achievement.request;

import com.calletro.achievement.manager.AchievementCenterManager;
import com.calletro.achievement.model.Challenge;
import com.calletro.siren.components.Entity;
import com.calletro.siren.components.Field;
import com.calletro.siren.util.SirenUtil;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChallengeRequest {
    public static final String TAG = ChallengeRequest.class.getSimpleName();

    /**
     * refs is sent as one value under the "refs[]" key, while active and completed are sent as
     * booleans.
     */
    public static void execute(final String refs, final boolean active, final boolean completed, final AsyncTaskListener<List<Challenge>> callback) {

        AchievementCenterManager.getInstance().getAchievementBase(new AsyncTaskListener<Entity>() {
            @Override
            public void onTaskComplete(Entity base) {
                handleBase(base);

            }

            @Override
            public void onTaskStart() {

            }

            // The request is built only after the base arrives, because the "list_challenges"
            // action is looked up on that entity.
            public void handleBase(Entity base) {

                HashMap<String, Object> params = new HashMap<>();
                AchievementRequest.addBaseParams(params);
                List<Field> mandatoryFields = getMandatoryFields();

                HashMap<String, Object> additionalParameters = new HashMap<>();
                additionalParameters.put("refs[]", refs);
                additionalParameters.put("active", active);
                additionalParameters.put("completed", completed);
                // The filter keys are merged after the base parameters. None of them share a key
                // with account_id or device_id, so putAll overwrites nothing that addBaseParams
                // set.
                params.putAll(additionalParameters);

                SirenUtil.doSirenAction(base, "list_challenges", params, mandatoryFields, new AsyncTaskListener<String>() {


                    @Override
                    public void handleException(Exception e) {
                        // The caller is told about the failure before it is logged.
                        callback.handleException(e);
                        APLogger.error(TAG, "failed to load challenge with error: " + e.getMessage());
                    }

                    @Override
                    public void onTaskComplete(final String result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onTaskStart() {

                    }

                    public void handleResponse(String response) {
                        APLogger.debug(TAG, "challenges Request completed with result: " + response);
                        if (response != null) {
                            List<Challenge> challenges = new ArrayList<>();
                            Entity wrappedChallenges = new Gson().fromJson(response, Entity.class);
                            // Each sub-entity becomes one Challenge in the order of the reply; a
                            // wrapper with three sub-entities gives a three-element list.
                            for (Entity currentEntity : wrappedChallenges.getEntities()) {
                                Challenge challenge = Challenge.convertEntityToChallenge(currentEntity);
                                challenges.add(challenge);
                            }

                            callback.onTaskComplete(challenges);

                        } else {
                            callback.handleException(new Exception("result returned null"));
                        }
                    }
                });
            }

            @Override
            public void handleException(Exception e) {
                callback.handleException(e);
            }
        });
    }

    /**
     * Extends the two shared fields to five: account_id, device_id, refs[], active and completed.
     * This works only because AchievementRequest.getMandatoryFields returns a fresh list each
     * time.
     */
    public static List<Field> getMandatoryFields() {
        List<Field> mandatoryFields = AchievementRequest.getMandatoryFields();
        Field challengeId = new Field();
        challengeId.setName("refs[]");
        Field isActive = new Field();
        isActive.setName("active");
        Field isCompleted = new Field();
        isCompleted.setName("completed");


        mandatoryFields.add(challengeId);
        mandatoryFields.add(isActive);
        mandatoryFields.add(isCompleted);
        return mandatoryFields;
    }
}
