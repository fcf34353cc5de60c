/*
 * Updates the user profile through the "update_user" Siren action of the User cached by
 * AchievementCenterUtil. It sends the same parameter set as PutUserRequest: name, social_uid,
 * profile_picture_url, an optional friends_ids list, and the shared account and device parameters.
 * The reply is parsed with Gson into a User for the caller.
 */
package com.calletro.achievement.request;

import com.calletro.achievement.model.User;
import com.calletro.achievement.util.AchievementCenterUtil;
import com.calletro.siren.util.SirenUtil;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateUserRequest {
    public static final String TAG = UpdateUserRequest.class.getSimpleName();


    public static void execute(final String name, final String id, final String imgUrl, final ArrayList<String> friendsIds, final AsyncTaskListener<User> callback) {
        User user = AchievementCenterUtil.getUserData();
        // When no user is cached, nothing is sent and neither onTaskComplete nor handleException
        // is called.
        if (user != null) {


            HashMap<String, Object> params = new HashMap<>();
            params.put("name", name);
            params.put("social_uid", id);
            // friends_ids is sent only for a non-empty list, while the other profile keys are put
            // even when null.
            if (friendsIds != null && !friendsIds.isEmpty())
                params.put("friends_ids", friendsIds);
            params.put("profile_picture_url", imgUrl);
            AchievementRequest.addBaseParams(params);

            // The cached User serves as the Siren entity that carries the action, so no base
            // entity is fetched.
            SirenUtil.doSirenAction(user, "update_user", params, AchievementRequest.getMandatoryFields(), new AsyncTaskListener<String>() {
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

                public void handleResponse(String response) {
                    APLogger.debug(TAG, "updateUserRequest completed with result: " + response);
                    if (response != null) {
                        // The parsed User shadows the outer local and is passed to the caller; the
                        // cached user is not changed in this method.
                        User user = new Gson().fromJson(response, User.class);
                        callback.onTaskComplete(user);
                    } else {
                        callback.handleException(new Exception("result returned null"));
                    }
                }
            });

        }

    }

}
