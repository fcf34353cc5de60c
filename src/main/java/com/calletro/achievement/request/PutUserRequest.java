/*
 * Sends the user's profile to the achievement server through the base entity's "put_user" Siren
 * action. It waits for the base entity from AchievementCenterManager. It then builds name,
 * social_uid, profile_picture_url and an optional friends_ids list, plus the shared account and
 * device parameters, and runs the action. The reply is parsed with Gson into a User for the
 * caller. Failures at either step, and a null reply, go to handleException.
 */
package com.calletro.achievement.request;

import com.calletro.achievement.manager.AchievementCenterManager;
import com.calletro.achievement.model.User;
import com.calletro.siren.components.Entity;
import com.calletro.siren.util.SirenUtil;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class PutUserRequest {
    public static final String TAG = PutUserRequest.class.getSimpleName();


    /**
     * uId is sent as social_uid and profilePicUrl as profile_picture_url.
     */
    public static void execute(final String name, final String uId, final String profilePicUrl, final ArrayList<String> friendsIds, final AsyncTaskListener<User> callback) {
        AchievementCenterManager.getInstance().getAchievementBase(new AsyncTaskListener<Entity>() {
            @Override
            public void onTaskComplete(Entity base) {
                handleBase(base);

            }

            @Override
            public void onTaskStart() {

            }

            // The parameters are built only after the base arrives, because the action is looked
            // up on that entity.
            public void handleBase(Entity base) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("name", name);
                params.put("social_uid", uId);
                // friends_ids is sent only when the list holds at least one id; a null or empty
                // list leaves the key out. name, social_uid and profile_picture_url are put every
                // time.
                if (friendsIds != null && !friendsIds.isEmpty())
                    params.put("friends_ids", friendsIds);
                params.put("profile_picture_url", profilePicUrl);
                // The base parameters are added last and share no key with the profile fields.
                AchievementRequest.addBaseParams(params);

                // Only account_id and device_id are required; the profile fields are not in the
                // required list.
                SirenUtil.doSirenAction(base, "put_user", params, AchievementRequest.getMandatoryFields(), new AsyncTaskListener<String>() {

                    @Override
                    public void handleException(Exception e) {
                        callback.handleException(e);
                    }

                    @Override
                    public void onTaskComplete(final String result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onTaskStart() {

                    }

                    public void handleResponse(String result) {
                        APLogger.debug(TAG, "PutUserRequest completed with result: " + result);
                        if (result != null) {
                            User user = new Gson().fromJson(result, User.class);
                            callback.onTaskComplete(user);
                        } else {
                            // On a null reply the caller is notified first, then a new exception
                            // with the same message is built only for the log line.
                            callback.handleException(new Exception("result returned null"));
                            APLogger.error(TAG, "failed to create user with error: " + new Exception("result returned null"));
                        }
                    }
                });
            }

            @Override
            public void handleException(Exception e) {
                // If the base cannot be loaded, the put request is never sent.
                callback.handleException(e);
            }
        });


    }


}
