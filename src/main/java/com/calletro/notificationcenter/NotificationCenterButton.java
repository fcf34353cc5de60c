/*
 * Shows a crossmates button that appears, hides and changes its icon in response to message-broker
 * events, and when tapped opens either one timeline's feed or the notification center list.
 * Attaching to a window looks up the icon, subscribes to the broker, sets the click handler,
 * starts StarsDataService once and schedules it to repeat; detaching cancels that alarm and
 * unsubscribes. Broker callbacks are moved onto the UI thread, where they rebuild or update the
 * timelines list that the click handler reads.
 */
package com.calletro.notificationcenter;

import static com.calletro.msgbroker.APBrokerNotificationTypes.CROSSMATES_BROADCAST_OFF;
import static com.calletro.msgbroker.APBrokerNotificationTypes.CROSSMATES_BROADCAST_ON;
import static com.calletro.msgbroker.APBrokerNotificationTypes.CROSSMATES_FEED_NEW_EVENTS;
import static com.calletro.msgbroker.APBrokerNotificationTypes.CROSSMATES_FEED_NO_NEW_EVENTS;
import static com.calletro.msgbroker.APBrokerNotificationTypes.FEED_BROADCAST_OFF;
import static com.calletro.msgbroker.APBrokerNotificationTypes.FEED_BROADCAST_ON;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.services.StarsDataService;
import com.calletro.stars.commons.model.Events2TimelineId;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.AlarmManagerUtil;
import com.calletro.util.OSUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenterButton extends RelativeLayout implements IAPBrokerListener {

    protected Context context;
    protected ImageView iconView;
    /**
     * Starts empty, so taps do nothing until a CROSSMATES_BROADCAST_ON message fills it; it
     * changes only inside runOnUiThread, the same thread that runs the click handler.
     */
    protected List<Events2TimelineId> timelines = new ArrayList<Events2TimelineId>();

    public NotificationCenterButton(Context context) {
        this(context, null);
    }

    public NotificationCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be an Activity, because onBrokerEventOccurred casts it to reach runOnUiThread.
        this.context = context;

        LayoutInflater.from(this.context)
                .inflate(OSUtil.getLayoutResourceIdentifier("notification_center_button"), this, true);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Found before registerBrokerListeners runs, since the broker handlers write to iconView.
        iconView = (ImageView) findViewById(OSUtil.getResourceId("icon"));
        iconView.setImageDrawable(getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("crossmates_icon")));

        registerBrokerListeners();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two or more timelines open the list screen. Below that, the first timeline's
                // feed, if any, opens directly.
                if (timelines.isEmpty()) {
                    return;
                }
                // A single timeline opens its feed directly; with three, for example, the list
                // activity receives all three.
                if (timelines.size() < 2) {
                    FeedUtil.launchCrossmates(context, timelines.get(0).getTimelineId());
                } else {
                    NotificationCenterActivity.launchActivity(context, timelines);
                }
            }
        });

        //fetch timeline and current events count
        StarsDataService.launchService(context, null, false);

        // Besides the single fetch started just above, this alarm runs StarsDataService again on a
        // repeat.
        Intent fetchEventsCounterAlarm = new Intent(context, StarsDataService.class);
        // Request code 0 and an intent for the same service class let onDetachedFromWindow build a
        // matching PendingIntent to cancel; FLAG_CANCEL_CURRENT drops any earlier one first.
        PendingIntent pendingAlarmIntent = PendingIntent.getService(context, 0, fetchEventsCounterAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        // The 600L interval is interpreted by AlarmManagerUtil.
        AlarmManagerUtil.setRepeatingAlarm(context, pendingAlarmIntent, 600L);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Rebuilt with the same class and request code, so it matches the PendingIntent the alarm
        // was set with.
        Intent fetchEventsCounterAlarm = new Intent(context, StarsDataService.class);
        PendingIntent pendingAlarmIntent = PendingIntent.getService(context, 0, fetchEventsCounterAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
        // Cancelled here so the repeating fetch does not outlive the view.
        AlarmManagerUtil.cancelAlarm(context, pendingAlarmIntent);

        unregisterBrokerListeners();

        super.onDetachedFromWindow();
    }

    private void registerBrokerListeners() {
        APMessageBroker.getInstance().addListener(FEED_BROADCAST_ON, this);
        APMessageBroker.getInstance().addListener(FEED_BROADCAST_OFF, this);
        APMessageBroker.getInstance().addListener(CROSSMATES_FEED_NEW_EVENTS, this);
        APMessageBroker.getInstance().addListener(CROSSMATES_FEED_NO_NEW_EVENTS, this);
        APMessageBroker.getInstance().addListener(CROSSMATES_BROADCAST_ON, this);
        APMessageBroker.getInstance().addListener(CROSSMATES_BROADCAST_OFF, this);
    }

    private void unregisterBrokerListeners() {
        APMessageBroker.getInstance().removeListener(FEED_BROADCAST_ON, this);
        APMessageBroker.getInstance().removeListener(FEED_BROADCAST_OFF, this);
        APMessageBroker.getInstance().removeListener(CROSSMATES_FEED_NEW_EVENTS, this);
        APMessageBroker.getInstance().removeListener(CROSSMATES_FEED_NO_NEW_EVENTS, this);
        APMessageBroker.getInstance().removeListener(CROSSMATES_BROADCAST_ON, this);
        APMessageBroker.getInstance().removeListener(CROSSMATES_BROADCAST_OFF, this);
    }

    /**
     * Handling is posted to the UI thread through the Activity cast of context, so views and the
     * timelines list change only there.
     */
    @Override
    public void onBrokerEventOccurred(final Integer messageType, final Object object) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Feed broadcast events leave the button's visibility unchanged
                if (FEED_BROADCAST_OFF == messageType) {
                } else if (FEED_BROADCAST_ON == messageType) {
                }

                // Each ON message replaces the list with the live timeline ids and null counts, so
                // earlier counts are lost until a later count list arrives.
                if (messageType == CROSSMATES_BROADCAST_ON) {
                    timelines.clear();
                    //register to all crossmates timelines that are not closed
                    List<String> activeCrossmatesTimelines = FeedUtil.getCrossmatesLiveTimelinesIds();
                    for (String timelineId : activeCrossmatesTimelines) {
                        timelines.add(new Events2TimelineId(timelineId, null));
                    }

                    //show the button
                    setVisibility(View.VISIBLE);
                }

                // OFF only hides the button; the timelines list keeps its entries.
                if (messageType == CROSSMATES_BROADCAST_OFF) {
                    //hide the button
                    setVisibility(View.GONE);
                }

                if (messageType == CROSSMATES_FEED_NEW_EVENTS) {
                    // For this message and NO_NEW_EVENTS, only a List of Events2TimelineId (from
                    // StarsDataService) updates the counts; the crossmates button's checks send a
                    // count or nothing.
                    if (object instanceof List) updateTimelines((List<Events2TimelineId>) object);
                    // The notification icon marks new events; NO_NEW_EVENTS swaps back to the
                    // plain icon.
                    iconView.setImageDrawable(getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("crossmates_icon_notification")));
                    setVisibility(View.VISIBLE);
                }

                if (messageType == CROSSMATES_FEED_NO_NEW_EVENTS) {
                    if (object instanceof List) updateTimelines((List<Events2TimelineId>) object);

                    //change icon to one without the notification
                    iconView.setImageDrawable(getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("crossmates_icon")));
                    setVisibility(View.VISIBLE);
                }
            }

        });
    }

    //updates the timelines with the ones in the new list
    private void updateTimelines(List<Events2TimelineId> newTimelines) {
        // Replaces each current entry whose timeline id matches an incoming one and ignores ids
        // not already present, so order and size stay the same. For example, current A, B with
        // incoming B(5) and C(2) gives A, B(5).
        for (Events2TimelineId timelineId : newTimelines) {
            for (int i = 0; i < timelines.size(); i++) {
                if (timelineId.getTimelineId().equals(timelines.get(i).getTimelineId()))
                    timelines.set(i, timelineId);
            }
        }
    }
}
