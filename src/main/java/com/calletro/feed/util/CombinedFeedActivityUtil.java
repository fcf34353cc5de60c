package com.calletro.feed.util;

import android.content.Context;
import android.content.Intent;

import com.calletro.stars.commons.model.APEpisode;
import com.google.gson.Gson;

/**
 * Opens the combined feed screen of a feed timeline.
 */
public class CombinedFeedActivityUtil {

    public static final String COMBINED_FEED_ACTIVITY = "com.calletro.feed.activities.CombinedFeedActivity";
    public static final String TIMELINE_ID = "timeline_id";
    public static final String EPISODE = "episode";
    public static final String SOURCE = "source";

    /**
     * Starts the combined feed with the timeline, its episode (Gson JSON, may be null) and the
     * place it was opened from, for analytics.
     */
    public static void launchCombinedFeedActivity(Context context, String timelineId, APEpisode episode, String source) {
        Intent intent = new Intent();
        intent.setClassName(context, COMBINED_FEED_ACTIVITY);
        intent.putExtra(TIMELINE_ID, timelineId);
        intent.putExtra(EPISODE, new Gson().toJson(episode));
        intent.putExtra(SOURCE, source);
        context.startActivity(intent);
    }
}
