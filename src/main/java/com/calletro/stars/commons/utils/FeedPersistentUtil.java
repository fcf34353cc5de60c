package com.calletro.stars.commons.utils;

import com.calletro.identityservice.AISUtil;
import com.calletro.identityservice.push.PushTagRequest;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.util.APLogger;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's crossmates state kept in preferences: the feed followed in each timeline, the
 * public feeds registered with it and when each feed was registered, read welcome messages, and
 * the times of the last update, the last friend change and the last MAU report. Times are in
 * seconds unless the name says otherwise.
 */
public class FeedPersistentUtil {

    private static final String TAG = FeedPersistentUtil.class.getSimpleName();

    private static final String SELECTED_FEED_ID = "selected_feed_id_";
    private static final String SELECTED_FEED_NAME = "selected_feed_name_";
    private static final String SELECTED_FEED_TAG = "selected_feed_tag_";
    private static final String REGISTERED_NARRATORS = "registered_narrators_";
    private static final String FEED_REGISTERED_TIME = "feed_registered_time_";
    private static final String LAST_TIME_FEED_REPLACED = "last_time_feed_replaced_";
    private static final String WELCOME_MSG_READ = "welcome_msg_read_";
    private static final String LAST_UPDATE_TIME = "last_update_time_";
    private static final String LAST_MAU_TIME = "last_mau_time";
    private static final String USED_CROSSMATES = "used_crossmates";
    private static final String QUESTION_ANSWERED = "question_answered_";

    private static PreferenceUtil prefs() {
        return PreferenceUtil.getInstance();
    }

    /**
     * Id of the feed the user follows in the timeline, or null.
     */
    public static String getSelectedFeedId(String timelineId) {
        return prefs().getStringPref(SELECTED_FEED_ID + timelineId, null);
    }

    public static String getSelectedFeedName(String timelineId) {
        return prefs().getStringPref(SELECTED_FEED_NAME + timelineId, null);
    }

    public static String getSelectedFeedTag(String timelineId) {
        return prefs().getStringPref(SELECTED_FEED_TAG + timelineId, null);
    }

    /**
     * Makes feed the one the user follows in the timeline.
     */
    public static void setSelectedFeed(String timelineId, APFeed feed) {
        setOrRemove(SELECTED_FEED_ID + timelineId, feed.getId());
        setOrRemove(SELECTED_FEED_NAME + timelineId, feed.getName());
        setOrRemove(SELECTED_FEED_TAG + timelineId, feed.getTag());
    }

    /**
     * Stops following the feed with this tag in every stored timeline and removes the tag from
     * the device's push tags, then tells the listener (true).
     */
    public static void unfollowFeed(String tag, AsyncTaskListener<Boolean> listener) {
        listener.onTaskStart();
        sendPushTag(tag, false);
        for (APTimeline timeline : FeedUtil.getTimelinesData()) {
            if (tag != null && tag.equals(getSelectedFeedTag(timeline.getId()))) {
                prefs().removePref(SELECTED_FEED_ID + timeline.getId());
                prefs().removePref(SELECTED_FEED_NAME + timeline.getId());
                prefs().removePref(SELECTED_FEED_TAG + timeline.getId());
            }
        }
        listener.onTaskComplete(true);
    }

    /**
     * Adds the feed's tag to the device's push tags on the identity service, or removes it, so
     * that the feed's pushes reach the device; the outcome is only logged. Nothing is sent before
     * the device is registered there.
     */
    public static void sendPushTag(final String tag, final boolean add) {
        if (AISUtil.getUUID() == null || StringUtil.isEmpty(tag)) {
            return;
        }
        new PushTagRequest(tag, !add, new AsyncTaskListener<Boolean>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Boolean result) {
                APLogger.debug(TAG, "push tag " + tag + (add ? " added" : " removed"));
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "push tag " + tag + " not changed: " + e.getMessage());
            }
        }).start();
    }

    /**
     * The public feeds registered in the timeline together with the followed one; empty when none.
     */
    public static List<APFeed> getRegisteredNarrotors(String timelineId) {
        List<APFeed> feeds = null;
        String json = prefs().getStringPref(REGISTERED_NARRATORS + timelineId, null);
        if (json != null) {
            feeds = SerializationUtils.fromJson(json, new TypeToken<List<APFeed>>() {
            }.getType());
        }
        return feeds != null ? feeds : new ArrayList<APFeed>();
    }

    public static void setRegisteredNarrators(String timelineId, List<APFeed> feeds) {
        prefs().setStringPref(REGISTERED_NARRATORS + timelineId, SerializationUtils.toJson(feeds));
    }

    /**
     * When the feed was first registered (seconds, as text), or null when it never was.
     */
    public static String getFeedRegisterdTime(String feedId) {
        return prefs().getStringPref(FEED_REGISTERED_TIME + feedId, null);
    }

    /**
     * The earliest registration time (seconds, as text) of the feeds (comma separated ids), or
     * null when none of them was registered.
     */
    public static String getFeedFirstRegisterdTime(String feedIds) {
        String first = null;
        for (String feedId : StringUtil.parseToArrayList(feedIds, ",")) {
            String time = getFeedRegisterdTime(feedId);
            if (time != null && (first == null || Long.parseLong(time) < Long.parseLong(first))) {
                first = time;
            }
        }
        return first;
    }

    /**
     * Records the registration time of a feed unless one is already recorded.
     */
    public static void setFeedRegisterdTime(String feedId, long timeSeconds) {
        if (getFeedRegisterdTime(feedId) == null) {
            prefs().setStringPref(FEED_REGISTERED_TIME + feedId, String.valueOf(timeSeconds));
        }
    }

    /**
     * Records when the user last changed the followed feed of a timeline (milliseconds).
     */
    public static void updateLastTimeFeedReplaced(String timelineId, long timeMillis) {
        prefs().setStringPref(LAST_TIME_FEED_REPLACED + timelineId, String.valueOf(timeMillis));
    }

    public static boolean isWelcomeMsgRead(String feedId) {
        return prefs().getBooleanPref(WELCOME_MSG_READ + feedId, false);
    }

    public static void setWelcomeMsgRead(String feedId, boolean read) {
        prefs().setBooleanPref(WELCOME_MSG_READ + feedId, read);
    }

    /**
     * The time stored under key by setLastUpdateTime, or 0.
     */
    public static long getLastUpdateTime(String key) {
        return getLong(LAST_UPDATE_TIME + key);
    }

    public static void setLastUpdateTime(String key, long time) {
        prefs().setStringPref(LAST_UPDATE_TIME + key, String.valueOf(time));
    }

    /**
     * When the last MAU report was sent, or 0.
     */
    public static long getLastMAUTime() {
        return getLong(LAST_MAU_TIME);
    }

    public static void setMAUEventSentTime() {
        prefs().setStringPref(LAST_MAU_TIME, String.valueOf(System.currentTimeMillis() / 1000));
    }

    public static boolean didUsedCrossmates() {
        return prefs().getBooleanPref(USED_CROSSMATES, false);
    }

    public static void setUsedCrossmates() {
        prefs().setBooleanPref(USED_CROSSMATES, true);
    }

    private static long getLong(String key) {
        String value = prefs().getStringPref(key, null);
        return StringUtil.isEmpty(value) ? 0 : Long.parseLong(value);
    }

    private static void setOrRemove(String key, String value) {
        if (value == null) {
            prefs().removePref(key);
        } else {
            prefs().setStringPref(key, value);
        }
    }

    /**
     * The answer (JSON) the user gave to the inline question of the entry in the episode, or null.
     */
    public static String getAnswerQuestionAnswered(String episodeId, String entryId) {
        return prefs().getStringPref(QUESTION_ANSWERED + episodeId + "_" + entryId, null);
    }

    public static void setAnswerQuestionAnswered(String episodeId, String entryId, String answerJson) {
        prefs().setStringPref(QUESTION_ANSWERED + episodeId + "_" + entryId, answerJson);
    }
}
