package com.calletro.feed.util;

import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.stars.commons.loader.TimelinesLoader;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stars timelines for the feed button and tells the broker whether a live feed
 * timeline is there (FEED_LOADED, with the timeline) or not (FEED_LOAD_FAILED).
 */
public class FeedLoadingUtil {

    private static final String TAG = FeedLoadingUtil.class.getSimpleName();

    /**
     * AppData property: "true" hides the feed button.
     */
    public static final String HIDE_FEED_BUTTON = "hideFeedButton";

    public static final int FEED_LOADED = 268435488;
    public static final int FEED_LOAD_FAILED = 268435498;

    /**
     * Registers the listener for both events and loads the timelines, storing them in FeedUtil.
     */
    public static void initFeedLoading(IAPBrokerListener listener) {
        APMessageBroker.getInstance().addListener(FEED_LOADED, listener);
        APMessageBroker.getInstance().addListener(FEED_LOAD_FAILED, listener);

        new TimelinesLoader(AppData.getProperty("crossDomainAccountsId"), new AsyncTaskListener<List<APTimeline>>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(List<APTimeline> timelines) {
                FeedUtil.setTimelines(new ArrayList<APTimeline>(timelines));
                APTimeline feedTimeline = FeedUtil.getFeedFirstTimeLine();
                if (feedTimeline != null && feedTimeline.isLive()) {
                    APMessageBroker.getInstance().fireNotificationsByType(FEED_LOADED, feedTimeline);
                } else {
                    APMessageBroker.getInstance().fireNotificationsByType(FEED_LOAD_FAILED, null);
                }
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "feed timelines failed: " + e.getMessage());
                APMessageBroker.getInstance().fireNotificationsByType(FEED_LOAD_FAILED, null);
            }
        }).doQuery();
    }
}
