/*
 * Returns the id of the app's default notification channel, and on systems with channels creates
 * that channel on the first call that finds it missing.
 */
package com.calletro.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification channels of the app.
 */
public class NotificationUtils {

    private static final String TAG = NotificationUtils.class.getSimpleName();

    private static final String DEFAULT_CHANNEL_ID = "default_channel";

    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * The id of the app's default channel; the channel is created when the system has channels.
     */
    public String getDefaultChannelId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel is created only when the manager reports none under this id, so the first
            // call creates it and later calls skip straight to the return.
            if (manager != null && manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                CharSequence name = context.getString(OSUtil.getStringResourceIdentifier("app_name"));
                manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, name,
                        NotificationManager.IMPORTANCE_DEFAULT));
                APLogger.debug(TAG, "Created notification channel " + DEFAULT_CHANNEL_ID);
            }
        }
        // The same id is returned before Android O and when no manager is available, even though
        // no channel was created then.
        return DEFAULT_CHANNEL_ID;
    }
}
