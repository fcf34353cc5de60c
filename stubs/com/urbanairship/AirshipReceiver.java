/*
 * Stand-in for com.urbanairship.AirshipReceiver of the Urban Airship SDK (not served): the
 * broadcast receiver the SDK tells of channel registration and of each push and notification.
 * The stand-in's broadcasts carry one of the ACTION_* actions, with the push's extras as a Bundle
 * under EXTRA_PUSH_MESSAGE; onReceive hands each to the matching callback.
 */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;

public class AirshipReceiver extends BroadcastReceiver {

    /** Channel registration: EXTRA_CHANNEL_ID, EXTRA_CHANNEL_CREATED; no channel id = failed. */
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.CHANNEL_UPDATED";
    /** A push came in: EXTRA_PUSH_MESSAGE, and EXTRA_NOTIFICATION_ID when a notification was posted. */
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.PUSH_RECEIVED";
    /** A notification (or, with EXTRA_BUTTON_ID, one of its buttons) was opened. */
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.NOTIFICATION_DISMISSED";

    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.channel_id";
    public static final String EXTRA_CHANNEL_CREATED = "com.urbanairship.channel_created";
    public static final String EXTRA_PUSH_MESSAGE = "com.urbanairship.push_message";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.notification_id";
    public static final String EXTRA_BUTTON_ID = "com.urbanairship.button_id";

    /** A posted notification: its push and id. */
    public static class NotificationInfo {
        private final PushMessage message;
        private final int notificationId;

        NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public PushMessage getMessage() {
            return message;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }

    /** The button of a notification that was tapped. */
    public static class ActionButtonInfo {
        private final String buttonId;

        ActionButtonInfo(String buttonId) {
            this.buttonId = buttonId;
        }

        public String getButtonId() {
            return buttonId;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CHANNEL_UPDATED.equals(action)) {
            String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
            if (channelId == null) {
                onChannelRegistrationFailed(context);
            } else if (intent.getBooleanExtra(EXTRA_CHANNEL_CREATED, false)) {
                onChannelCreated(context, channelId);
            } else {
                onChannelUpdated(context, channelId);
            }
            return;
        }
        Bundle push = intent.getBundleExtra(EXTRA_PUSH_MESSAGE);
        if (push == null) {
            return;
        }
        PushMessage message = new PushMessage(push);
        NotificationInfo info = new NotificationInfo(message, intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));
        if (ACTION_PUSH_RECEIVED.equals(action)) {
            boolean posted = intent.hasExtra(EXTRA_NOTIFICATION_ID);
            onPushReceived(context, message, posted);
            if (posted) {
                onNotificationPosted(context, info);
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            String buttonId = intent.getStringExtra(EXTRA_BUTTON_ID);
            if (buttonId == null) {
                onNotificationOpened(context, info);
            } else {
                onNotificationOpened(context, info, new ActionButtonInfo(buttonId));
            }
        } else if (ACTION_NOTIFICATION_DISMISSED.equals(action)) {
            onNotificationDismissed(context, info);
        }
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelUpdated(Context context, String channelId) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    /** Returns whether the receiver handled the open. */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo buttonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }
}
