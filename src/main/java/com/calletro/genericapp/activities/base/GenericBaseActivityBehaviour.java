package com.calletro.genericapp.activities.base;

import android.app.Activity;

import com.calletro.feed.util.CombinedFeedActivityUtil;
import com.calletro.feed.util.EpisodeUtil;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.APLogger;

/**
 * Broker event handling shared by the generic activities.
 */
public class GenericBaseActivityBehaviour {

    private static final String TAG = GenericBaseActivityBehaviour.class.getSimpleName();

    /**
     * Broker event fired when the feed timelines were loaded.
     */
    private static final int FEED_LOADED_EVENT = 268435488;

    /**
     * Set when the feed should open by itself once it is loaded and live (autoLaunchFeedIfLive).
     * Cleared when the feed was opened, so it opens once per launch.
     */
    public static boolean shouldLaunchFeed = false;

    /**
     * Handles a broker event for the given activity. On "feed loaded", when shouldLaunchFeed is
     * set and the first feed timeline is live, the combined feed opens on that timeline.
     */
    public static void handleBrokerEvents(Activity activity, Integer eventId, Object data) {
        if (eventId == null || activity == null) {
            return;
        }
        if (eventId.intValue() == FEED_LOADED_EVENT && shouldLaunchFeed) {
            APTimeline timeline = FeedUtil.getFeedFirstTimeLine();
            if (timeline != null && timeline.isLive()) {
                shouldLaunchFeed = false;
                String timelineId = timeline.getId();
                APLogger.debug(TAG, "Feed is live, opening timeline " + timelineId);
                CombinedFeedActivityUtil.launchCombinedFeedActivity(activity, timelineId,
                        EpisodeUtil.getCurrentEpisode(timelineId), "auto_launch");
            }
        }
    }
}
