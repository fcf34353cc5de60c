/*
 * A process-wide singleton that polls the account's timelines every ten minutes and turns the
 * result into broker notifications for the crossmates button. Each poll looks for a live
 * crossmates timeline. For the first one, it downloads four custom icons, then fires the show
 * event and queries new entries, which fires new-events or no-new-events and updates the unread
 * count. With no live crossmates timeline, it fires the hide event. Downloaded icons are kept in a
 * static field that updateButton reads, with packaged selectors as the fallback. It also builds,
 * registers and unregisters an optional in-app push receiver that flags new events.
 */
package com.calletro.crossmates.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.calletro.activities.base.interfaces.APBaseActivityPushI;
import com.calletro.crossmates.loaders.CrossmatesEventsLoader;
import com.calletro.identityservice.push.OfflinePushReceiver;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.CrossmatesSelectFeedSettings;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.stars.commons.loader.TimelinesLoader;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import com.calletro.msgbroker.APBrokerNotificationTypes;

public class CrossmatesFeatureController {


    public static final String TAG = "CrossmatesFeatureController";
    /**
     * Static and shared by every button. setIcons writes it only when all four drawables exist, so
     * once it is set, both selectors are non-null.
     */
    public static CrossmatesIcons crossmatesIcons = null;
    private static CrossmatesFeatureController instance;
    /**
     * One timer for the whole process: a start replaces it and a stop cancels it, whoever calls.
     */
    private Timer loadTimer;

    /**
     * Lazy creation is synchronized so that concurrent first calls still get a single instance.
     */
    public static synchronized CrossmatesFeatureController getInstance() {
        if (instance == null) {
            instance = new CrossmatesFeatureController();
        }

        return instance;
    }

    private CrossmatesFeatureController() {

    }

    /**
     * The listener must also implement APBaseActivityPushI. It is cast to that type here when the
     * isInternalPushHandlerEnabled property is set, and always in stopCrossmateLoading.
     */
    public void initCrossmateLoading(Context context, IAPBrokerListener iapBrokerListener) {
        registerToListeners(iapBrokerListener);
        // Starting the timer runs a poll at once, so the button's state is refreshed on every
        // attach.
        startCrossmatesTimer();
        if (AppData.getBooleanProperty("isInternalPushHandlerEnabled")) {
            registerInAppPushReceiver(context, ((APBaseActivityPushI) iapBrokerListener).initInAppPushReceiver());
        }
    }

    public void stopCrossmateLoading(Context context, IAPBrokerListener iapBrokerListener) {
        unregisterToListeners(iapBrokerListener);
        stopCrossmatesTimer();
        // Runs whether or not the push flag was set; unregisterFromInAppReceiver skips a null
        // receiver.
        unregisterFromInAppReceiver(context, ((APBaseActivityPushI) iapBrokerListener).getInAppPushReceiver());
    }

    /**
     * Removes the listener from the same five event types that registerToListeners adds, so each
     * attach and detach stay paired.
     */
    public static void unregisterToListeners(IAPBrokerListener iapBrokerListener) {
        APMessageBroker.getInstance().removeListener(
                APBrokerNotificationTypes.CROSSMATES_BROADCAST_ON, iapBrokerListener);
        APMessageBroker.getInstance().removeListener(
                APBrokerNotificationTypes.CROSSMATES_BROADCAST_OFF, iapBrokerListener);
        APMessageBroker.getInstance().removeListener(
                APBrokerNotificationTypes.CROSSMATES_FEED_NEW_EVENTS, iapBrokerListener);
        APMessageBroker.getInstance().removeListener(
                APBrokerNotificationTypes.CROSSMATES_FEED_NO_NEW_EVENTS, iapBrokerListener);
        APMessageBroker.getInstance().removeListener(
                APBrokerNotificationTypes.CROSSMATES_BROADCAST_EXCEPTION, iapBrokerListener);

    }

    /**
     * Subscribes to all five event types the controller fires, including the exception event,
     * which CrossmateButtonView receives but does not act on.
     */
    public static void registerToListeners(IAPBrokerListener iapBrokerListener) {
        APMessageBroker.getInstance().addListener(
                APBrokerNotificationTypes.CROSSMATES_BROADCAST_ON, iapBrokerListener);
        APMessageBroker.getInstance().addListener(
                APBrokerNotificationTypes.CROSSMATES_BROADCAST_OFF, iapBrokerListener);
        APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.CROSSMATES_FEED_NEW_EVENTS,
                iapBrokerListener);
        APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.CROSSMATES_FEED_NO_NEW_EVENTS,
                iapBrokerListener);
        APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.CROSSMATES_BROADCAST_EXCEPTION,
                iapBrokerListener);

    }

    public void startCrossmatesTimer() {

        Log.d(TAG, "startCrossmatesTimer, loadTimer= " + loadTimer);
        // Any previous timer is cancelled first, so repeated starts never leave two timers
        // polling.
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }

        if (loadTimer == null) {
            loadTimer = new Timer();
            Log.d(TAG, "new loadTimer= " + loadTimer);
            // With a delay of 0 and a period of 10 * 60 * 1000 = 600000 ms, the first check runs
            // immediately on the Timer's own thread, then again every ten minutes until cancelled.
            loadTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkStatus();
                }

            }, 0, 10 * 60 * 1000);
        }
    }

    public void stopCrossmatesTimer() {

        Log.d(TAG, "stopCrossmatesTimer, " + loadTimer + " = null");

        if (loadTimer != null)
            loadTimer.cancel();
        // Cleared in every case so that a later start creates a fresh Timer; a cancelled Timer
        // cannot be scheduled again.
        loadTimer = null;

    }

    /**
     * Each call starts an asynchronous timelines query for the crossDomainAccountsId account, and
     * the query's listener runs the show/hide logic below.
     */
    private void checkStatus() {


        TimelinesLoader timelinesLoader = new TimelinesLoader(AppData.getProperty("crossDomainAccountsId"), new AsyncTaskListener<List<APTimeline>>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(List<APTimeline> timelines) {

                // The fetched timelines are cached only when the cache is null or empty, so later
                // polls do not refresh an existing cache.
                if (FeedUtil.getTimelinesData() == null || FeedUtil.getTimelinesData().isEmpty()) {
                    FeedUtil.setTimelines((ArrayList<APTimeline>) timelines);
                }
                boolean crossmatesLive = false;
                for (APTimeline aPTimeline : timelines) {
                    // Only a live crossmates timeline leads to loading icons, and only for the
                    // first crossmates timeline. The hide event fires once, only when no live
                    // crossmates timeline is present.
                    if (aPTimeline.isLive() && APTimeline.TimelineType.crossmates.equals(aPTimeline.getType())) {
                        crossmatesLive = true;

                        CrossmatesSelectFeedSettings crossmatesSettings = CrossmatesUiUtil
                                .getCrossmatesSettings(aPTimeline.getId());

                        // The check is against FeedUtil's first crossmates timeline. With two live
                        // crossmates timelines, only the matching one loads icons, but the other
                        // still counts as live.
                        boolean firstFeed = aPTimeline.getId().equals(FeedUtil.getCrossmatesFirstTimeLine().getId());

                        // Missing settings skip icon loading, which also means this poll sends no
                        // show event and runs no entry query.
                        if (crossmatesSettings != null && firstFeed) {
                            loadCrossmatesImages(crossmatesSettings);
                        }
                    }
                }
                if (!crossmatesLive) {
                    APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_BROADCAST_OFF, null);
                }

            }

            @Override
            public void handleException(Exception e) {
                // A failed timeline query fires CROSSMATES_BROADCAST_EXCEPTION and leaves the button state as it was.
                APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_BROADCAST_EXCEPTION, null);
            }

        });
        timelinesLoader.doQuery();
    }

    /**
     * Reached after the icon download either succeeds or fails, so the show event fires either
     * way. The entry query then needs a selected feed, a non-empty followed-feed list and a
     * timezone for the first crossmates timeline.
     */
    protected void onCrossmateImagesLoaded() {
        APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_BROADCAST_ON, null);
        if (FeedPersistentUtil.getSelectedFeedId(FeedUtil.getCrossmatesFirstTimeLine().getId()) != null && !FeedUtil.getFollowingfeedIdsWithPublicFeeds(FeedUtil.getCrossmatesFirstTimeLine().getId()).isEmpty()
                && FeedUtil.getTimezoneId(FeedUtil.getCrossmatesFirstTimeLine().getId()) != null) {
            // The since-time is the stored timeline_general_info update time when that is above
            // zero. For example, a stored 0 falls back to System.currentTimeMillis() at the moment
            // of the call.
            CrossmatesEventsLoader crossmatesEventsLoader = new CrossmatesEventsLoader(FeedUtil.getCrossmatesFirstTimeLine().getId(), FeedUtil.getFollowingfeedIdsWithPublicFeeds(FeedUtil.getCrossmatesFirstTimeLine().getId()),
                    (FeedPersistentUtil.getLastUpdateTime("timeline_general_info") > 0 ? FeedPersistentUtil.getLastUpdateTime("timeline_general_info") : System.currentTimeMillis()), new AsyncTaskListener<List<APFeedEntry>>() {
                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(List<APFeedEntry> entries) {


                    // A non-empty result fires new-events with the entry count as data and adds
                    // that count to the unread total. An empty result fires no-new-events and
                    // resets the unread total.
                    if (entries.size() > 0) {
                        APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_FEED_NEW_EVENTS, entries.size());

                        CrossmatesUtil.addUnreadMsgs(entries.size());
                    } else {
                        APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_FEED_NO_NEW_EVENTS, null);
                        CrossmatesUtil.resetUnreadMsgs();
                    }

                }

                @Override
                public void handleException(Exception e) {


                }

            });

            crossmatesEventsLoader.load();
            Log.d(TAG, "CrossmatesFeatureControllerLoad");

        }
    }

    /**
     * The four holders are ordered normal, pressed, new-events, new-events pressed. setIcons reads
     * them back by those indexes, so the two orders must match.
     */
    protected void loadCrossmatesImages(CrossmatesSelectFeedSettings crossmatesSettings) {
        String crossmatesIcon = crossmatesSettings.getCrossmate_icon_btn();
        String crossmatesIconPressed = crossmatesSettings
                .getCrossmate_icon_btn_pressed();
        String crossmatesIconNewEvents = crossmatesSettings
                .getCrossmate_icon_btn_new_event();

        String crossmatesIconNewEventsPressed = crossmatesSettings
                .getCrossmate_icon_btn_new_event_pressed();

        ImageLoader.ImageHolder crossmatesIconHolder = new ImageLoader.ImageHolder(
                crossmatesIcon);
        ImageLoader.ImageHolder crossmatesIconPressedHolder = new ImageLoader.ImageHolder(
                crossmatesIconPressed);
        ImageLoader.ImageHolder crossmatesIconNewEventsHolder = new ImageLoader.ImageHolder(
                crossmatesIconNewEvents);
        ImageLoader.ImageHolder crossmatesIconNewEventsPressedHolder = new ImageLoader.ImageHolder(
                crossmatesIconNewEventsPressed);
        ImageLoader.ImageHolder[] imageHolders = {crossmatesIconHolder,
                crossmatesIconPressedHolder, crossmatesIconNewEventsHolder,
                crossmatesIconNewEventsPressedHolder};
        // If any of the four URLs is empty, nothing is loaded, so this poll produces neither
        // custom icons nor the show event.
        if (isIconNotEmpty(imageHolders)) {
            ImageLoader imageLoader = new ImageLoader(new ImageLoader.APImageListener() {
                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(ImageLoader.ImageHolder[] imageHolders) {
                    setIcons(imageHolders);
                    onCrossmateImagesLoaded();
                }

                @Override
                public void handleException(Exception e) {
                    onCrossmateImagesLoaded();
                }

                @Override
                public void onRequestSent(ImageLoader.ImageHolder imageHolder) {
                }
            }, imageHolders);
            // Both outcomes of the batch lead to onCrossmateImagesLoaded, but only onTaskComplete
            // installs icons, through setIcons.
            imageLoader.setFailBatchLoadingOnFirstError(true);
            imageLoader.loadImages();
        }
    }

    /**
     * Stops at the first empty URL and returns false; an empty array returns true.
     */
    private boolean isIconNotEmpty(ImageLoader.ImageHolder[] imageHolders) {
        boolean isIconNotEmpty = true;
        for (ImageLoader.ImageHolder imageHolder : imageHolders) {
            isIconNotEmpty = !imageHolder.getUrl().isEmpty();
            if (!isIconNotEmpty) {
                break;
            }
        }
        return isIconNotEmpty;
    }

    /**
     * Builds a fresh CrossmatesIcons from the holders and publishes it only when all four
     * drawables exist. Otherwise the icons published earlier stay in use.
     */
    private void setIcons(ImageLoader.ImageHolder imageHolders[]) {
        CrossmatesIcons crossmatesIcons = new CrossmatesIcons();
        if (imageHolders[0].getDrawable() != null) {
            crossmatesIcons.crossmatesIcon = imageHolders[0].getDrawable();
        }
        if (imageHolders[1].getDrawable() != null) {
            crossmatesIcons.crossmatesIconPressed = imageHolders[1]
                    .getDrawable();
        }
        if (imageHolders[2].getDrawable() != null) {
            crossmatesIcons.crossmatesIconNewEvents = imageHolders[2]
                    .getDrawable();

        }
        if (imageHolders[3].getDrawable() != null) {
            crossmatesIcons.crossmatesIconNewEventsPressed = imageHolders[3]
                    .getDrawable();
        }

        if (crossmatesIcons.crossmatesIcon != null
                && crossmatesIcons.crossmatesIconPressed != null
                && crossmatesIcons.crossmatesIconNewEvents != null
                && crossmatesIcons.crossmatesIconNewEventsPressed != null) {

            crossmatesIcons.crossmatesIconsSelector = new StateListDrawable();
            // The pressed state is added before the empty state set because StateListDrawable uses
            // the first matching entry, and an empty set matches every state. In the reverse
            // order, the pressed image would never show.
            crossmatesIcons.crossmatesIconsSelector.addState(
                    new int[]{android.R.attr.state_pressed},
                    crossmatesIcons.crossmatesIconPressed);
            crossmatesIcons.crossmatesIconsSelector.addState(new int[]{},
                    crossmatesIcons.crossmatesIcon);

            crossmatesIcons.crossmatesNewEventsIconsSelector = new StateListDrawable();
            crossmatesIcons.crossmatesNewEventsIconsSelector.addState(
                    new int[]{android.R.attr.state_pressed},
                    crossmatesIcons.crossmatesIconNewEventsPressed);
            crossmatesIcons.crossmatesNewEventsIconsSelector.addState(new int[]{},
                    crossmatesIcons.crossmatesIconNewEvents);
            CrossmatesFeatureController.crossmatesIcons = crossmatesIcons;
        }
    }

    private void registerInAppPushReceiver(Context context, BroadcastReceiver mPushReceiver) {
        APLogger.debug("Push Receiver", "registered to reciever");
        IntentFilter filter = new IntentFilter();
        filter.addCategory(OSUtil.getPackageName());
        filter.addAction("com.calletro.intent.PUSH");
        // Registering with a priority lets this receiver run before lower-priority receivers of
        // the ordered broadcast. The category limits it to this app's package, and the app's
        // signature permission to broadcasts sent by this app.
        filter.setPriority(5);
        context.registerReceiver(mPushReceiver, filter, OSUtil.getPackageName() + ".permission.C2D_MESSAGE", null);
    }

    /**
     * Creates a new receiver on each call. The caller must keep it in order to unregister it
     * later, as CrossmateButtonView does.
     */
    public BroadcastReceiver initInAppPushReceiver(final Context context) {
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                APLogger.debug("Push Receiver", "onReceive");
                // Posts a notification for the push, then flags new events with null data, unlike
                // the entries query, which passes the count.
                OfflinePushReceiver.createPushNotification(context, intent);
                APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_FEED_NEW_EVENTS, null);
                // Stops the ordered broadcast from reaching receivers registered with a priority
                // lower than 5.
                abortBroadcast();
            }
        };
        return mReceiver;
    }

    public void unregisterFromInAppReceiver(Context context, BroadcastReceiver mPushReceiver) {
        if (mPushReceiver != null) {
            APLogger.debug("Receiver", "unregistered from receiver: " + mPushReceiver);
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered.
            context.unregisterReceiver(mPushReceiver);
        }
    }

    /**
     * Uses the downloaded selectors once setIcons has published them, and the packaged drawable
     * selectors until then. In both cases isNew picks the new-events variant.
     */
    public void updateButton(ImageView imageView, boolean isNew) {
        if (CrossmatesFeatureController.crossmatesIcons != null) {
            Drawable icon = isNew ? CrossmatesFeatureController.crossmatesIcons.crossmatesNewEventsIconsSelector
                    : CrossmatesFeatureController.crossmatesIcons.crossmatesIconsSelector;

            imageView.setImageDrawable(icon);

        } else {
            int resourceId = isNew ? OSUtil.getDrawableResourceIdentifier("crossmates_button_with_notification_selector") : OSUtil.getDrawableResourceIdentifier("crossmates_icon_selector");
            imageView.setImageResource(resourceId);
        }
    }

    /**
     * The first four fields hold the raw drawables. The two selectors pair normal with pressed and
     * new-events with new-events pressed, for use by updateButton.
     */
    public static class CrossmatesIcons {
        public Drawable crossmatesIcon;
        public Drawable crossmatesIconPressed;
        public Drawable crossmatesIconNewEvents;
        public Drawable crossmatesIconNewEventsPressed;
        public StateListDrawable crossmatesIconsSelector;
        public StateListDrawable crossmatesNewEventsIconsSelector;
    }

}
