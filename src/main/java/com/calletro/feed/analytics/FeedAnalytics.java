/*
 * Every public method starts from a fresh map holding the timeline's name, adds its own string
 * fields and logs one named event. Booleans therefore travel as the strings true or false.
 */
package com.calletro.feed.analytics;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.stars.commons.model.APFeedAnswer;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.utils.FeedUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events of the combined feed; each carries the timeline's name.
 */
public class FeedAnalytics {

    public static final String TIMELINE_NAME = "Timeline Name";

    /**
     * entry supplies the question text, and answer supplies the chosen text and its correctness;
     * both must be non-null.
     */
    public static void sendAnswerNativeQuestionsAnalytics(String timelineId, APFeedEntry entry, APFeedAnswer answer) {
        Map<String, String> params = timelineParams(timelineId);
        params.put("Question", entry.getText());
        params.put("Answer", answer.getText());
        params.put("Correct", String.valueOf(answer.isCorrect()));
        AnalyticsAgentUtil.logEvent("Feed: Question Answered", params);
    }

    public static void sendLikePostAnalytics(String timelineId, String postId, String message) {
        Map<String, String> params = timelineParams(timelineId);
        params.put("Post ID", postId);
        params.put("Post Text", message);
        AnalyticsAgentUtil.logEvent("Feed: Facebook Post Liked", params);
    }

    /**
     * hashtags is logged as a single string, exactly as the caller formatted it.
     */
    public static void sendRetweetAnalytics(String timelineId, String tweetId, String message, String hashtags) {
        Map<String, String> params = timelineParams(timelineId);
        params.put("Tweet ID", tweetId);
        params.put("Tweet Text", message);
        params.put("Hashtags", hashtags);
        AnalyticsAgentUtil.logEvent("Feed: Retweeted", params);
    }

    /**
     * network is "facebook" or "twitter", source the place the user connected from.
     */
    public static void sendConnectToSocialNetworksAnalytics(String timelineId, String network, String source, boolean success) {
        Map<String, String> params = timelineParams(timelineId);
        params.put("Network", network);
        params.put("Source", source);
        params.put("Success", String.valueOf(success));
        AnalyticsAgentUtil.logEvent("Feed: Connect To Social Network", params);
    }

    private static Map<String, String> timelineParams(String timelineId) {
        Map<String, String> params = new HashMap<String, String>();
        APTimeline timeline = FeedUtil.getTimeline(timelineId);
        // An unknown timeline falls back to its id, so the event still identifies it: an id with
        // no loaded timeline is logged as the name itself.
        params.put(TIMELINE_NAME, timeline != null ? timeline.getName() : timelineId);
        return params;
    }
}
