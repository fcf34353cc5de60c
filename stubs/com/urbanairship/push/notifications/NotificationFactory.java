/*
 * Stand-in for com.urbanairship.push.notifications.NotificationFactory of the Urban Airship SDK
 * (not served): what the SDK asks for the id and the notification of each push it posts.
 */
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

public class NotificationFactory {

    public NotificationFactory(Context context) {
    }

    /** The id to post the push's notification under. */
    public int getNextId(PushMessage message) {
        return 0;
    }

    /** The notification of the push, or null to post none. */
    public Notification createNotification(PushMessage message, int notificationId) {
        return null;
    }
}
