/*
 * Acts as a singleton message-broker listener that runs the achievement and challenge feature: it
 * turns broker events into server requests, caches the results through AchievementCenterUtil, and
 * answers through AsyncTaskListener callbacks or further broker notifications. Initialization
 * first loads a base entity, held in the achievementBase field, and then gets or creates the
 * server-side user, adding Facebook profile data and friend ids when a valid token allows it.
 * Firing an action checks the action against cached challenge data and posts it. It then fires
 * ACTION_SUCCESS, which this same instance handles by animating the earned points and broadcasting
 * UPDATE_USER_SCORE. Other events load challenges, scores and leaderboards, or launch the welcome,
 * leaderboard and winner screens, and several of them carry HashMaps keyed by strings such as
 * "arn", "context", "close_activity" and "action_listener".
 */
package com.calletro.achievement.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.calletro.achievement.activities.LeaderboardActivity;
import com.calletro.achievement.activities.WelcomeChallengeActivity;
import com.calletro.achievement.activities.WinnerActivity;
import com.calletro.achievement.commons.AchievementCenterInterface;
import com.calletro.achievement.commons.ChallengeMetaData;
import com.calletro.achievement.commons.ChallengeNotificationEventParam;
import com.calletro.achievement.commons.LeaderboardNotificationEventParam;
import com.calletro.achievement.commons.UserData;
import com.calletro.achievement.model.Action;
import com.calletro.achievement.model.ActionSuccessModel;
import com.calletro.achievement.model.Challenge;
import com.calletro.achievement.model.ChallengeActionPostResponse;
import com.calletro.achievement.model.Leaderboard;
import com.calletro.achievement.model.User;
import com.calletro.achievement.request.AchievementRequest;
import com.calletro.achievement.request.ChallengeRequest;
import com.calletro.achievement.request.GetLeaderboardRequest;
import com.calletro.achievement.request.GetUserScoreRequest;
import com.calletro.achievement.request.PostChallengeActionRequest;
import com.calletro.achievement.request.PutUserRequest;
import com.calletro.achievement.request.UpdateUserRequest;
import com.calletro.achievement.util.AchievementCenterUtil;
import com.calletro.app.CustomApplication;
import com.calletro.model.APUser;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.siren.components.Entity;
import com.calletro.util.APLogger;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;
import com.calletro.util.facebook.model.FBFriend;
import com.calletro.util.facebook.model.FBFriendsList;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.permissions.BasicFBPermissions;
import com.calletro.util.facebooksdk.loader.APFriendsLoader;
import com.calletro.util.ui.CustomCharacterSpan;
import com.calletro.util.ui.Toaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.calletro.msgbroker.APBrokerNotificationTypes;

/**
 * Subscribed to twelve broker event types, all dispatched by onBrokerEventOccurred, so other
 * components reach this class by firing notifications rather than by calling it directly.
 */
public class AchievementCenterManager implements IAPBrokerListener {

    public static final String TAG = AchievementCenterManager.class.getSimpleName();

    private static AchievementCenterManager instance;
    /**
     * Cached base entity, stored only when its action list is non-empty. Once set,
     * getAchievementBase returns it without another request.
     */
    private Entity achievementBase;

    private AchievementCenterManager() {
    }

    /**
     * Lazily creates the singleton under the class lock. Listener registration runs on every call,
     * not just the first, and always after the instance exists, so the singleton is subscribed
     * before it is handed out.
     */
    public static synchronized AchievementCenterManager getInstance() {
        if (instance == null) {
            instance = new AchievementCenterManager();
        }
        registerNotificationListeners();
        return instance;
    }

    /**
     * Chains the two setup steps: the base entity must load before the user is fetched. The
     * listener gets true or false from the user step, or the exception from the base step, since a
     * user-creation failure is reported as false rather than as an exception.
     */
    private void init(final AsyncTaskListener<Boolean> listener) {
        getAchievementBase(new AsyncTaskListener<Entity>() {

            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(Entity entity) {
                getUser(listener);
            }

            @Override
            public void handleException(Exception e) {
                listener.handleException(e);
            }
        });
    }

    private void loadAchievementBase(final AsyncTaskListener<Entity> listener) {
        AchievementRequest.execute(new AsyncTaskListener<Entity>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(Entity entity) {
                // A null or empty action list counts as failure: nothing is cached, and the caller
                // gets a "Base entity empty." exception, so init never reaches the user step.
                if ((entity.getActions() != null) && (entity.getActions().size() > 0)) {
                    //saving base entity.
                    AchievementCenterManager.getInstance().setAchievementBase(entity);
                    listener.onTaskComplete(entity);
                } else {
                    APLogger.debug("SirenEntityRequest", "AchievementRequest - base entity empty");
                    listener.handleException(new Exception("Base entity empty."));
                }
            }

            @Override
            public void handleException(Exception e) {
                listener.handleException(e);
            }
        });
    }

    /**
     * Used by UPDATE_USER_DATA to refresh friend ids for an existing user. Unlike the creation
     * path, it sends UpdateUserRequest and reports back only through a broker notification.
     */
    private void loadUserFriends(final APUser user) {
        APFriendsLoader loader = new APFriendsLoader(new AsyncTaskListener<FBModel>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(FBModel data) {
                // Assumes the loader hands back an FBFriendsList. Each friend contributes its
                // Facebook id to the list sent to the server.
                FBFriendsList friendsList = (FBFriendsList) data;
                List<FBFriend> list = friendsList.getFriends();
                ArrayList<String> facebookIds = new ArrayList<>();

                for (FBFriend fbFriend : list) {
                    facebookIds.add(fbFriend.getId());
                }
                updateUser(user.getName(), user.getId(), user.getProfile_picture_url(), facebookIds);
            }

            @Override
            public void handleException(Exception e) {
                //Even if we don't have friends we want to update the server.
                updateUser(user.getName(), user.getId(), user.getProfile_picture_url(), null);
            }
        });

        loader.doQuery();
    }


    /**
     * Cached user data short-circuits to true without any request. Otherwise the social-profile
     * path decides the result, which is true only if the server returns a user.
     */
    public void getUser(AsyncTaskListener<Boolean> listener) {
        if (AchievementCenterUtil.getUserData() == null) {
            getSocialUserProfile(listener);
        } else {
            listener.onTaskComplete(true);
        }
    }

    /**
     * Thin pass-through: the raw callback receives the UserData for the challenge, or the
     * request's exception unchanged.
     */
    public void getUserScore(String challengeId, final AsyncTaskListener callback) {
        GetUserScoreRequest.execute(challengeId, new AsyncTaskListener<UserData>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(UserData data) {
                callback.onTaskComplete(data);
            }

            @Override
            public void handleException(Exception e) {
                callback.handleException(e);
            }
        });
    }

    /**
     * Get user social profile info and friends, then get or create the user on the server. Even if the user is not
     * logged in or fb token is not valid, the user is still requested without profile info.
     */
    private void getSocialUserProfile(final AsyncTaskListener<Boolean> listener) {

        // Every branch ends in getOrCreateUser. With a valid token and friends loaded, it sends
        // the full profile plus friend ids. If the friends fail, it sends the profile with null
        // friends. If the user info fails or the token is invalid, it sends all nulls, so an
        // anonymous user is still requested.
        if (FacebookUtil.isTokenValid(BasicFBPermissions.getInstance())) {
            FacebookUtil.loadUserInfo(new AsyncTaskListener<APUser>() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskComplete(final APUser user) {
                    APFriendsLoader loader = new APFriendsLoader(new AsyncTaskListener<FBModel>() {
                        @Override
                        public void onTaskStart() {

                        }

                        @Override
                        public void onTaskComplete(FBModel fbModel) {
                            FBFriendsList friendsList = (FBFriendsList) fbModel;
                            List<FBFriend> list = friendsList.getFriends();
                            ArrayList<String> facebookIds = new ArrayList<>();

                            for (FBFriend fbFriend : list) {
                                facebookIds.add(fbFriend.getId());
                            }
                            getOrCreateUser(user.getName(), user.getId(), user.getProfile_picture_url(), facebookIds, listener);
                        }

                        @Override
                        public void handleException(Exception e) {
                            getOrCreateUser(user.getName(), user.getId(), user.getProfile_picture_url(), null, listener);
                        }
                    });

                    loader.doQuery();
                }

                @Override
                public void handleException(Exception e) {
                    getOrCreateUser(null, null, null, null, listener);
                }
            });
        } else {
            getOrCreateUser(null, null, null, null, listener);
        }
    }

    /**
     * On success the returned user is cached through AchievementCenterUtil, which makes later
     * getUser calls immediate. Failure is logged and reported as onTaskComplete(false), never
     * through handleException.
     */
    private void getOrCreateUser(String name, String id, String profilePic, ArrayList<String> friends, final AsyncTaskListener<Boolean> listener) {

        PutUserRequest.execute(name, id, profilePic, friends, new AsyncTaskListener<User>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(User user) {
                AchievementCenterUtil.saveUserData(user);
                listener.onTaskComplete(true);
            }

            @Override
            public void handleException(Exception e) {
                APLogger.debug(TAG, "failed to create user");
                listener.onTaskComplete(false);
            }
        });
    }


    /**
     * On success, caches the updated user and fires USER_DATA_UPDATE_COMPLETED with no payload. A
     * failure is only logged, so listeners waiting for that notification get nothing.
     */
    private void updateUser(String name, String id, String profilePic, ArrayList<String> friends) {

        UpdateUserRequest.execute(name, id, profilePic, friends, new AsyncTaskListener<User>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(User user) {
                AchievementCenterUtil.saveUserData(user);
                APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.USER_DATA_UPDATE_COMPLETED, null);
            }

            @Override
            public void handleException(Exception e) {
                APLogger.debug(TAG, "failed to update user");
            }
        });
    }

    /**
     * Requests challenges only when nothing is cached for this arn. When data is cached, the two
     * include flags are ignored and the listener is answered at once. In both cases the listener
     * receives a ChallengeMetaData that carries only the live flag.
     */
    private void loadChallenge(final String arn, boolean inlcudeActions, boolean invalidChallengesInclude, final AsyncTaskListener listener) {

        final ChallengeMetaData challengeMetadata = new ChallengeMetaData();

        if (AchievementCenterUtil.getChallengeData(arn) == null) {
            ChallengeRequest.execute(arn, inlcudeActions, invalidChallengesInclude, new AsyncTaskListener<List<Challenge>>() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskComplete(List<Challenge> data) {
                    // Saves before the live check, because isChallengeAlive reads the data cached
                    // under this arn.
                    AchievementCenterUtil.saveChallengesData(data, arn);
                    challengeMetadata.setLive(AchievementCenterUtil.isChallengeAlive(arn));
                    listener.onTaskComplete(challengeMetadata);
                }

                @Override
                public void handleException(Exception e) {
                    listener.handleException(e);
                }
            });
        } else {
            challengeMetadata.setLive(AchievementCenterUtil.isChallengeAlive(arn));
            listener.onTaskComplete(challengeMetadata);
        }
    }

    /**
     * Expects the map built by the FIRE_ACTION case: challenge_id and action_title are added
     * there, while action_name, points, context, close_activity, animation and action_listener
     * come from whoever fired the event. The points value is read as a String.
     */
    private void postUserAction(final HashMap<String, Object> actionMetaData) {
        PostChallengeActionRequest.execute((String) actionMetaData.get("challenge_id"), (String) actionMetaData.get("action_name"),
                (String) actionMetaData.get("points"), new AsyncTaskListener<ChallengeActionPostResponse>() {
                    @Override
                    public void onTaskStart() {

                    }

                    @Override
                    public void onTaskComplete(ChallengeActionPostResponse actionResponse) {
                        ActionSuccessModel models = new ActionSuccessModel();
                        models.setContext((Activity) actionMetaData.get("context"));
                        models.setActionResponse(actionResponse);
                        models.setActionTitle((String) actionMetaData.get("action_title"));
                        models.setChallengeId((String) actionMetaData.get("challenge_id"));
                        // A missing close_activity or animation key defaults to false. A present
                        // key must hold a Boolean, or the cast fails.
                        models.setCloseContext(actionMetaData.get("close_activity") != null ? (boolean) actionMetaData.get("close_activity") : false);
                        models.setShowAnimation(actionMetaData.get("animation") != null ? (boolean) actionMetaData.get("animation") : false);

                        // This instance also listens for ACTION_SUCCESS, so this call leads back
                        // into onBrokerEventOccurred, which plays the points animation and
                        // publishes the new user score.
                        APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.ACTION_SUCCESS, models);

                        AsyncTaskListener taskListener = (AsyncTaskListener) actionMetaData.get("action_listener");

                        if (taskListener != null) {
                            HashMap<String, String> data = new HashMap<>();
                            // The action score and the user's total are sent as their string forms
                            // under "points" and "user_points".
                            data.put("points", "" + models.getActionResponse().getAction_score());
                            data.put("user_points", "" + models.getActionResponse().getUser_score());
                            taskListener.onTaskComplete(data);
                        }
                    }

                    @Override
                    public void handleException(Exception e) {

                        Activity activity = (Activity) actionMetaData.get("context");
                        if (e != null) {
                            // Only an HTTP 429 status on a connection exception produces a toast,
                            // and only when an activity was supplied. Other failures show nothing
                            // to the user.
                            if (e instanceof APException.APConnectionException && ((APException.APConnectionException) e.getCause()).getStatusCode() == 429 && activity != null) {
                                Toaster.shortToast(activity, StringUtil.getTextFromKey("too_many_requests"));
                            }
                        }
                        // On failure the activity is closed here if asked. On success, closing is
                        // left to the end of the points animation in showNotification.
                        if (actionMetaData.get("close_activity") != null) {

                            boolean close_activity = (boolean) actionMetaData.get("close_activity");

                            if (close_activity) {

                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }

                        AsyncTaskListener taskListener = (AsyncTaskListener) actionMetaData.get("action_listener");

                        if (taskListener != null) {
                            // The caller receives a generic "General Error" exception, not the
                            // original cause.
                            taskListener.handleException(new Exception("General Error"));
                        }
                    }
                }
        );
    }


    /**
     * isFriend selects the friends-only leaderboard. Otherwise the request is a plain relay of the
     * Leaderboard result or the exception to the caller's listener.
     */
    public void loadLeaderBoard(final String challengeId, final boolean isFriend, final AsyncTaskListener listener) {
        GetLeaderboardRequest.execute(challengeId, isFriend, new AsyncTaskListener<Leaderboard>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(Leaderboard data) {
                listener.onTaskComplete(data);
            }

            @Override
            public void handleException(Exception e) {
                listener.handleException(e);
            }
        });
    }

    /**
     * Static because getInstance calls it. The null check makes it a no-op before the singleton
     * exists, which cannot happen on that call path.
     */
    private static void registerNotificationListeners() {

        if (instance != null) {
            /**
             * init the achievementCenter handler
             */
            APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.INIT_ACHIEVEMENT_CENTER, instance);
            /**
             * get challenge and actions data.
             */
            APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.LOAD_CHALLENGE, instance);
            /**
             * post action to server.
             */
            APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.FIRE_ACTION, instance);
            /**
             * fetch user friends and send to server.
             */
            APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.UPDATE_USER_DATA, instance);
            /**
             * action posted successfully: show the earned points and publish the user score.
             */
            APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.ACTION_SUCCESS, instance);
            /**
             * fetch and send user score to components that are listening.
             */
            APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.GET_USER_SCORE, instance);

            /**
             * shows the whole leaderboard list
             */
            APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.GET_LEADERBOARD, instance);

            /**
             * loads the leaderboard data
             */
            APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.LOAD_LEADERBOARD, instance);

            /**
             * loads the friends leaderboard data
             */
            APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.LOAD_FRIENDS_LEADERBOARD, instance);

            //********************
            //events for the achievmement components.

            /**
             *  starting welcome screen intent.
             */
            APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.SHOW_WELCOME, instance);
            /**
             *  starting welcome back screen intent.
             */
            APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.SHOW_WELCOME_BACK, instance);
            /**
             *  starting confetti intent.
             */
            APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.SHOW_WINNER_VIEW, instance);
        }
    }

    /**
     * Answers synchronously from the cache when it can. Otherwise the listener is called only
     * after the asynchronous load, and only a non-empty entity gets cached.
     */
    public void getAchievementBase(AsyncTaskListener<Entity> listener) {
        if (achievementBase != null) {
            listener.onTaskComplete(achievementBase);
        } else {
            loadAchievementBase(listener);
        }
    }

    public void setAchievementBase(Entity achievementBase) {
        this.achievementBase = achievementBase;
    }

    @Override
    public void onBrokerEventOccurred(Integer eventId, Object eventData) {

        HashMap metaData;
        // Each case casts eventData to the type its sender is expected to supply, so a payload of
        // the wrong type fails with a ClassCastException here.
        switch (eventId) {
            case APBrokerNotificationTypes.INIT_ACHIEVEMENT_CENTER: // init
                // The payload itself is the completion listener, which receives true or false once
                // base and user are ready.
                getInstance().init((AsyncTaskListener<Boolean>) eventData);
                break;

            case APBrokerNotificationTypes.LOAD_CHALLENGE: // get challenges data
                metaData = (HashMap) eventData;

                String arn = (String) metaData.get("arn");
                // Both flags are unboxed from the map, so the keys "challenge_active" and
                // "challenge_completed" must be present and Boolean. They map to including actions
                // and including invalid challenges.
                boolean includeActions = (boolean) metaData.get("challenge_active");
                boolean includeInvalid = (boolean) metaData.get("challenge_completed");
                AsyncTaskListener listener = (AsyncTaskListener) metaData.get("challenges_listener");

                getInstance().loadChallenge(arn, includeActions, includeInvalid, listener);
                break;

            case APBrokerNotificationTypes.FIRE_ACTION: // post user action
                metaData = (HashMap) eventData;

                String challengeId = (String) metaData.get("arn");
                String actionName = (String) metaData.get("action_name");

                // Looks the action up in cached challenge data by arn and name, returning the
                // Action or null. The challenge must already have been loaded, for example through
                // LOAD_CHALLENGE, for the action to be found.
                Action action = AchievementCenterUtil.isActionExist(challengeId, actionName);

                if (action != null) {
                    // Enriches the caller's own map in place, so postUserAction can read the title
                    // and the server challenge id derived from the arn.
                    metaData.put("action_title", action.getTitle());
                    String id = AchievementCenterInterface.getChallengeId(challengeId);
                    metaData.put("challenge_id", id);

                    getInstance().postUserAction(metaData);
                } else { //action not found.

                    // An unknown action is handled like a failed post: close the activity if
                    // close_activity is true, then send an exception to the action listener.
                    Activity activity = (Activity) metaData.get("context");
                    if (metaData.get("close_activity") != null) {

                        boolean close_activity = (boolean) metaData.get("close_activity");

                        if (close_activity) {

                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }

                    AsyncTaskListener taskListener = (AsyncTaskListener) metaData.get("action_listener");
                    if (taskListener != null) {
                        taskListener.handleException(new Exception("Action not found."));
                    }
                }
                break;

            case APBrokerNotificationTypes.UPDATE_USER_DATA: // fetch friends
                // Refreshes friend ids using the current Facebook user. If the user info cannot be
                // loaded, the event is dropped silently.
                FacebookUtil.loadUserInfo(new AsyncTaskListener<APUser>() {
                    @Override
                    public void onTaskStart() {

                    }

                    @Override
                    public void onTaskComplete(APUser user) {
                        loadUserFriends(user);
                    }

                    @Override
                    public void handleException(Exception e) {

                    }
                });
                break;


            case APBrokerNotificationTypes.ACTION_SUCCESS: // user action posted successfully
                ActionSuccessModel actionModel = (ActionSuccessModel) eventData;

                if (actionModel != null) {

                    if (actionModel.isShowAnimation()) {
                        showNotification(actionModel);
                    }

                    // The user score is truncated to int before broadcasting. Listeners of
                    // UPDATE_USER_SCORE receive an Integer.
                    APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.UPDATE_USER_SCORE, (int) actionModel.getActionResponse().getUser_score());
                }

                break;

            case APBrokerNotificationTypes.GET_USER_SCORE: // get user score
                ChallengeNotificationEventParam challengeNotificationEventParam = (ChallengeNotificationEventParam) eventData;
                // The challenge id and callback both come from the event parameter. The callback
                // receives a UserData.
                getInstance().getUserScore(challengeNotificationEventParam.getChallenge_id(), challengeNotificationEventParam.getListener());
                break;

            case APBrokerNotificationTypes.LOAD_LEADERBOARD: // load leaderboard
                ChallengeNotificationEventParam param = (ChallengeNotificationEventParam) eventData;
                getInstance().loadLeaderBoard(param.getChallenge_id(), false, param.getListener());
                break;


            case APBrokerNotificationTypes.LOAD_FRIENDS_LEADERBOARD: // load friends leaderboard
                ChallengeNotificationEventParam data = (ChallengeNotificationEventParam) eventData;
                getInstance().loadLeaderBoard(data.getChallenge_id(), true, data.getListener());
                break;


            case APBrokerNotificationTypes.GET_LEADERBOARD: // show leaderboard activity
                LeaderboardNotificationEventParam paramets = (LeaderboardNotificationEventParam) eventData;
                // Launched with the application context, not an activity, along with the challenge
                // id, name and timeline id from the parameter.
                LeaderboardActivity.launchActivity(CustomApplication.getAppContext(), paramets.getChallenge_id(), paramets.getChallengeName(),
                        paramets.getTimelineId());
                break;

            case APBrokerNotificationTypes.SHOW_WELCOME: { // show welcome screen
                metaData = (HashMap) eventData;

                String challenge_arn = (String) metaData.get("arn");
                String challenge_id = AchievementCenterInterface.getChallengeId(challenge_arn);

                // The welcome screen shows at most once per challenge id, because the entered flag
                // is set right after the first launch.
                if (!AchievementCenterUtil.isChallengeEntered(challenge_id)) {
                    WelcomeChallengeActivity.launchActivity((Context) metaData.get("context"), (String) metaData.get("arn"), false, null);
                    AchievementCenterUtil.setChallengeEntered(challenge_id);
                }
            }
            break;

            case APBrokerNotificationTypes.SHOW_WELCOME_BACK: // show welcome back screen
                metaData = (HashMap) eventData;

                String challenge_arn = (String) metaData.get("arn");
                // Welcome back depends only on a cached "welcome_back" action existing and being
                // enabled. The screen then receives the caller's user_score string.
                if (toShowWelcomeBack(challenge_arn)) {
                    WelcomeChallengeActivity.launchActivity((Context) metaData.get("context"), (String) metaData.get("arn"), true, (String) metaData.get("user_score"));
                }
                break;

            case APBrokerNotificationTypes.SHOW_WINNER_VIEW: { // show confetti
                metaData = (HashMap) eventData;

                // Uses its own keys, "confettiContext" and "confettiData", rather than "context".
                // The activity is launched for a result.
                WinnerActivity.launchActivityForResult((Activity) metaData.get("confettiContext"),
                        (HashMap<String, String>) metaData.get("confettiData"));
            }
            break;

        }
    }

    /**
     * False when the challenge has no cached "welcome_back" action, or when that action is
     * disabled.
     */
    private boolean toShowWelcomeBack(String arn) {
        Action action = AchievementCenterUtil.isActionExist(arn, "welcome_back");
        return (action != null && action.isEnabled());
    }

    /**
     * Needs a non-null Activity in the model, because all view work is posted to that activity's
     * UI thread.
     */
    private void showNotification(final ActionSuccessModel actionSucess) {

        final Activity activity = actionSucess.getContext();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Reuses the points layout if the activity already contains it. Otherwise it is
                // inflated once into the window's decor view.
                ViewGroup view = (ViewGroup) activity.findViewById(OSUtil.getResourceId("points_earned_layout"));

                if (view == null) {
                    // With attachToRoot set to true, inflate returns the decor view rather than
                    // the new layout, so the title lookup below searches the whole window.
                    view = (ViewGroup) LayoutInflater.from(actionSucess.getContext()).inflate(OSUtil.getLayoutResourceIdentifier("points_earned_layout"), (ViewGroup) activity.getWindow().getDecorView(), true);
                }

                final TextView title = (TextView) view.findViewById(OSUtil.getResourceId("action_title"));

                // Example: title "Share" and score 15 give "Share\n+15", where "+" is at index 6.
                // That makes [0,6) half size, [6,7) half size with the custom span, and [7,9)
                // normal size. The first "+" is used, so a "+" inside the title would shift every
                // span.
                String textToDisplay = actionSucess.getActionTitle() + "\n+" + (int) actionSucess.getActionResponse().getAction_score();

                SpannableString ss = new SpannableString(textToDisplay);
                ss.setSpan(new RelativeSizeSpan(0.5f), 0, textToDisplay.indexOf("+"), 0);  // set size
                ss.setSpan(new RelativeSizeSpan(0.5f), textToDisplay.indexOf("+"), (textToDisplay.indexOf("+")) + 1, 0);  // set size

                ss.setSpan(new CustomCharacterSpan(), textToDisplay.indexOf("+"), (textToDisplay.indexOf("+")) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(1f), (textToDisplay.indexOf("+")) + 1, textToDisplay.length(), 0);  // set size
                title.setText(ss);

                // Grows the title from 50% to full size around its own center over 800 ms. The
                // overshoot interpolator briefly scales it past full size before it settles.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, (float) 0.5,
                        Animation.RELATIVE_TO_SELF, (float) 0.5);

                scaleAnimation.setDuration(800);
                scaleAnimation.setInterpolator(new OvershootInterpolator());
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        title.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {


                        // Visibility is set to INVISIBLE right after the fade starts. The 400 ms
                        // fade still plays because the view has an active animation, and the title
                        // stays hidden afterwards.
                        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                        fadeOutAnimation.setDuration(400);
                        title.startAnimation(fadeOutAnimation);
                        title.setVisibility(View.INVISIBLE);

                        // Closing waits until the scale animation ends. The challenge id is
                        // returned with RESULT_OK so the launching screen can tell which challenge
                        // changed.
                        if (actionSucess.isCloseContext()) {
                            Intent data = new Intent();
                            data.putExtra("challenge_id", actionSucess.getChallengeId());
                            actionSucess.getContext().setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        }
                    }
                });
                title.startAnimation(scaleAnimation);
            }
        });
    }
}
