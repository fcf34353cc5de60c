/*
 * Refreshes timeline, feed-customization, feed and event data and reports the outcome through
 * APMessageBroker notifications. Each start posts refreshTimelines to the main thread. With
 * timelines already cached it fills only missing customizations; otherwise it loads timelines
 * first. When live crossmates timelines exist it fires CROSSMATES_BROADCAST_ON and chains
 * loadCrossmatesFeeds into loadEvents, which ends by firing a new-events or a no-new-events
 * notification; otherwise it fires CROSSMATES_BROADCAST_OFF. Results are stored in FeedUtil, which
 * the callbacks and hasUnreadMessages read back.
 */
package com.calletro.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calletro.msgbroker.APMessageBroker;
import com.calletro.stars.commons.loader.FeedCustomizationsLoader;
import com.calletro.stars.commons.loader.StarsEventsLoader;
import com.calletro.stars.commons.loader.StarsFeedsLoader;
import com.calletro.stars.commons.loader.TimelinesLoader;
import com.calletro.stars.commons.model.APFeedCustomization;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.model.Events2TimelineId;
import com.calletro.stars.commons.model.Feeds2TimelineId;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;
import com.calletro.msgbroker.APBrokerNotificationTypes;

public class StarsDataService extends IntentService {

    public static final String TIMER_INTERVAL = "interval";
    /**
     * Extra keys written by launchService; this class does not read them back.
     */
    public static final String CLASS = "class";
    public static final String IS_ACTIVITY = "is_Activity";
    public static final long INTERVAL = 30;
    public static final String TAG = StarsDataService.class.getSimpleName();

    public StarsDataService() {
        super(StarsDataService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        APLogger.info(TAG, "onHandleIntent");
        // The refresh fires broker events that views handle, so it runs on the main thread; its
        // loaders work in the background anyway.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshTimelines();
            }
        });
    }

    private void refreshTimelines() {
        // On the cached path, customizations are requested only for timelines that have none
        // stored yet. The ON or OFF choice comes from FeedUtil's live crossmates ids.
        if (FeedUtil.getTimelinesData() != null && !FeedUtil.getTimelinesData().isEmpty()) {
            for (APTimeline timeline : FeedUtil.getTimelinesData()) {
                if (FeedUtil.getFeedsCustomizationData(timeline.getId()) == null) {
                    loadFeedCustomizations(timeline.getId());
                }
            }
            if (FeedUtil.getCrossmatesLiveTimelinesIds() != null && FeedUtil.getCrossmatesLiveTimelinesIds().size() > 0) {
                APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_BROADCAST_ON, null);
                loadCrossmatesFeeds();
            }else{
                APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_BROADCAST_OFF, null);
            }
        } else {
            // On the uncached path, timelines are fetched for the crossDomainAccountsId property,
            // and a failure fires only CROSSMATES_BROADCAST_OFF.
            new TimelinesLoader(AppData.getProperty("crossDomainAccountsId"), new AsyncTaskListener() {

                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(Object result) {
                    onTimelinesLoaded((List<APTimeline>) result);
                }

                public void onTimelinesLoaded(List<APTimeline> timelinesList) {
                    // Stored before the loop and the loaders run, because they read timeline data
                    // back from FeedUtil.
                    FeedUtil.setTimelines((ArrayList<APTimeline>)timelinesList);
                    boolean shouldLoadCrossmates = false;
                    boolean shouldLoadFeeds = false;
                    for (APTimeline timeline : timelinesList) {
                        // Only live timelines affect the flags. Every timeline gets its
                        // customizations loaded here, unlike on the cached path, which skips those
                        // already stored.
                        if (timeline.isLive() && APTimeline.TimelineType.crossmates.equals(timeline.getType())) {
                            shouldLoadCrossmates = true;
                        } else if (timeline.isLive() && APTimeline.TimelineType.feed.equals(timeline.getType())) {
                            shouldLoadFeeds = true;
                        }
                        loadFeedCustomizations(timeline.getId());
                    }
                    if (shouldLoadCrossmates) {
                        APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_BROADCAST_ON, null);
                        StarsDataService.this.loadCrossmatesFeeds();
                    } else {
                        APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_BROADCAST_OFF, null);
                    }
                }

                @Override
                public void handleException(Exception e) {
                    APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_BROADCAST_OFF, null);
                }
            }).doQuery();
        }
    }

    /**
     * Method that get the feed customizations
     */
    protected void loadFeedCustomizations(final String timelineId) {
        // Only non-empty customizations are stored, so an empty result leaves any earlier data for
        // that timeline in place; errors are ignored.
        final FeedCustomizationsLoader task = new FeedCustomizationsLoader(timelineId, new AsyncTaskListener() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object result) {
                onFeedCustomizationLoaded((APFeedCustomization) result);
            }

            public void onFeedCustomizationLoaded(APFeedCustomization result) {
                APFeedCustomization customization = result;
                if (!customization.isEmpty()) {
                    FeedUtil.setFeedsCustomizationData(customization, timelineId);
                }
            }

            @Override
            public void handleException(Exception e) {
            }
        }, false);

        task.doQuery();
    }

    /**
     * Feeds for all live crossmates timelines load in one task. On success each timeline's feeds
     * are stored and loadEvents follows, so events load only after feeds.
     */
    protected void loadCrossmatesFeeds() {
        StarsFeedsLoader starsFeedsLoader = new StarsFeedsLoader(new AsyncTaskListener() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object result) {
                onFeedsLoaded((List<Feeds2TimelineId>) result);
            }

            @Override
            public void handleException(Exception e) {
                List<Events2TimelineId> none = new ArrayList<Events2TimelineId>();
                // A notification fires even on failure. Given the empty list, hasUnreadMessages
                // checks every cached timeline, so one unread welcome message anywhere gives
                // CROSSMATES_FEED_NEW_EVENTS.
                APMessageBroker.getInstance().fireNotificationsByType(hasUnreadMessages(none) ? APBrokerNotificationTypes.CROSSMATES_FEED_NEW_EVENTS : APBrokerNotificationTypes.CROSSMATES_FEED_NO_NEW_EVENTS, none);
            }

            public void onFeedsLoaded(List<Feeds2TimelineId> result) {
                for (Feeds2TimelineId feeds2TimelineId : result) {
                    FeedUtil.setFeedsData(feeds2TimelineId.getTimelineId(), feeds2TimelineId.getFeeds());
                }
                loadEvents();
            }
        });
        List<String> crossmatesLiveTimelinesIds = FeedUtil.getCrossmatesLiveTimelinesIds();
        starsFeedsLoader.execute(crossmatesLiveTimelinesIds.toArray(new String[crossmatesLiveTimelinesIds.size()]));
    }

    protected void loadEvents() {
        StarsEventsLoader starsEventsLoader = new StarsEventsLoader(new AsyncTaskListener() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object result) {
                onEventsLoaded((List<Events2TimelineId>) result);
            }

            @Override
            public void handleException(Exception e) {
                // String.valueOf turns a null message into the text null for the log call; load
                // errors fire no notification.
                Log.d(TAG, String.valueOf(e.getMessage()));
            }

            public void onEventsLoaded(List<Events2TimelineId> result) {
                // NO_NEW_EVENTS needs an empty result and no unread welcome messages on any cached
                // timeline, and any non-empty result fires NEW_EVENTS. Example: an empty result
                // with one timeline holding 2 unread welcome messages gives NEW_EVENTS.
                if(result.size() <= 0 && !hasUnreadMessages(result)){
                    APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_FEED_NO_NEW_EVENTS, result);
                }else {
                    APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_FEED_NEW_EVENTS, result);
                }
            }
        });
        List<String> ids = FeedUtil.getCrossmatesLiveTimelinesIds();
        starsEventsLoader.execute(ids.toArray(new String[ids.size()]));
    }

    /**
     * With events, it checks only the timelines those events name. With a null or empty list it
     * falls back to all cached timelines, so getTimelinesData must then be non-null. Returns true
     * at the first count above zero.
     */
    private boolean hasUnreadMessages(List<Events2TimelineId> result){
        if(result != null && result.size() > 0){
            for (Events2TimelineId events2TimelineId : result){
                if(FeedUtil.getNumOfUnreadWelcomeMsgs(events2TimelineId.getTimelineId()) > 0){
                    return true;
                }
            }
        }else{
            for (APTimeline timeline : FeedUtil.getTimelinesData()){
                if(FeedUtil.getNumOfUnreadWelcomeMsgs(timeline.getId()) > 0)
                    return true;
            }
        }

        return false;
    }

    /**
     * Starts the service with the caller's class name and activity flag as extras. IntentService
     * queues each start and handles them one at a time on its worker thread.
     */
    public static void launchService(Context context, String className, boolean isActivity) {
        Intent serviceTaskIntent = new Intent(context, StarsDataService.class);
        serviceTaskIntent.putExtra(CLASS, className);
        serviceTaskIntent.putExtra(IS_ACTIVITY, isActivity);
        context.startService(serviceTaskIntent);
    }
}
