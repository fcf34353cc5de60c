/*
 * Retrieves the achievement user record for the current account. It waits for the base entity from
 * AchievementCenterManager and then follows that entity's "user" link with only the shared account
 * and device parameters. The JSON reply is parsed with Gson into a User. A failure to get the
 * base, a failed link request and a null reply all end in the caller's handleException.
 */
package com.calletro.achievement.request;

import com.calletro.achievement.manager.AchievementCenterManager;
import com.calletro.achievement.model.User;
import com.calletro.siren.components.Entity;
import com.calletro.siren.components.Field;
import com.calletro.siren.util.SirenUtil;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class GetUserRequest {
    public static final String TAG = GetUserRequest.class.getSimpleName();


    public static void execute(final AsyncTaskListener<User> callback) {
        AchievementCenterManager.getInstance().getAchievementBase(new AsyncTaskListener<Entity>() {
            @Override
            public void onTaskComplete(Entity base) {
                handleBase(base);

            }

            @Override
            public void onTaskStart() {

            }

            // No extra parameters are added, so the required fields are just account_id and
            // device_id.
            public void handleBase(Entity base) {

                HashMap<String, Object> params = new HashMap<>();
                AchievementRequest.addBaseParams(params);
                List<Field> mandatoryFields = AchievementRequest.getMandatoryFields();

                // The user resource is reached by following a link of the base entity through
                // navigateToLink, not by running an action.
                SirenUtil.navigateToLink(base, "user", params, mandatoryFields, new AsyncTaskListener<String>() {


                    @Override
                    public void handleException(Exception e) {
                        // The caller is notified first and the error is logged afterwards.
                        callback.handleException(e);
                        APLogger.error(TAG, "failed to get user with error: " + e.getMessage());
                    }

                    @Override
                    public void onTaskComplete(final String result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onTaskStart() {

                    }

                    public void handleResponse(String response) {
                        APLogger.debug(TAG, "getUserRequest completed with result: " + response);
                        // A null reply is turned into an exception so the caller is not handed a
                        // null User.
                        if (response != null) {
                            User user = new Gson().fromJson(response, User.class);
                            callback.onTaskComplete(user);
                        } else {
                            callback.handleException(new Exception("result returned null"));
                        }
                    }
                });
            }

            @Override
            public void handleException(Exception e) {
                // If the base cannot be loaded, the user request is never sent and the error goes
                // straight to the caller.
                callback.handleException(e);
            }
        });
    }
}
