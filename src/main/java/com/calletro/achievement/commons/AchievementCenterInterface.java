package com.calletro.achievement.commons;

import android.content.Context;

import com.calletro.msgbroker.APMessageBroker;
import com.calletro.util.AppData;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;

/**
 * Entry points of the achievement center for the rest of the app.
 */
public class AchievementCenterInterface {

    /**
     * Same key prefix as AchievementCenterUtil.setArnToChallengeId.
     */
    private static final String ACHIEVEMENT_REF_ID_TO_CHALLENGE = "achievement_ref_id_to_challenge_";

    private static final String IS_LEADERBOARD_ENTERED = "is_leaderboard_entered_";

    /**
     * Broker event that posts a user action to the achievement center (AchievementCenterManager).
     */
    private static final int POST_USER_ACTION_EVENT = 536870914;

    /**
     * The id of the challenge stored for a ref (a timeline arn), or null when none is stored.
     */
    public static String getChallengeId(String ref) {
        return AppData.getProperty(ACHIEVEMENT_REF_ID_TO_CHALLENGE + ref);
    }

    /**
     * True once the leaderboard of the challenge was opened (it shows the challenge's actions on
     * the first visit only).
     */
    public static boolean isLeaderboardEntered(String challengeId) {
        return PreferenceUtil.getInstance().getBooleanPref(IS_LEADERBOARD_ENTERED + challengeId, false);
    }

    public static void setLeaderboardEntered(String challengeId) {
        PreferenceUtil.getInstance().setBooleanPref(IS_LEADERBOARD_ENTERED + challengeId, true);
    }

    /**
     * Posts the user action with the earned points shown; closeActivity closes the screen once
     * they were shown.
     */
    public static void fireChallengeAction(String arn, String actionName, String points, Context context,
                                           boolean closeActivity) {
        fireChallengeAction(arn, actionName, points, context, closeActivity, true, null);
    }

    /**
     * Posts the user action of the challenge of a ref (a timeline arn). The listener gets a map
     * with the action's "points" and the user's "user_points", or an exception.
     */
    public static void fireChallengeAction(String arn, String actionName, String points, Context context,
                                           boolean closeActivity, boolean showAnimation, AsyncTaskListener listener) {
        HashMap<String, Object> actionMetaData = new HashMap<>();
        actionMetaData.put("arn", arn);
        actionMetaData.put("action_name", actionName);
        actionMetaData.put("points", points);
        actionMetaData.put("context", context);
        actionMetaData.put("close_activity", closeActivity);
        actionMetaData.put("animation", showAnimation);
        actionMetaData.put("action_listener", listener);
        APMessageBroker.getInstance().fireNotificationsByType(POST_USER_ACTION_EVENT, actionMetaData);
    }
}
