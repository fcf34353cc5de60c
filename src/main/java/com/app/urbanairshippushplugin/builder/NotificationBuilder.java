package com.app.urbanairshippushplugin.builder;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Builds the notification of an Urban Airship push for CustomNotificationFactory: title and alert
 * text, sound, small icon, and the big picture of the push's style when it has one (else the
 * whole alert as big text).
 */
public class NotificationBuilder {

    private static final String TAG = NotificationBuilder.class.getSimpleName();
    private static final int PICTURE_TIMEOUT_MILLIS = 10000;

    private NotificationBuilder() {
    }

    /**
     * The notification to post under notificationId. The factory runs off the main thread, so the
     * big picture is loaded here; one that cannot be loaded leaves the big text style.
     *
     * @param soundUri the sound to play, or null for none
     * @param bigPictureUrl the picture of the expanded notification, or null
     */
    public static Notification buildNotification(Context context, String title, String text, Uri soundUri,
                                                 String bigPictureUrl, int smallIconRes, int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIconRes)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        Bitmap picture = StringUtil.isEmpty(bigPictureUrl) ? null : loadPicture(bigPictureUrl);
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(text));
        }
        APLogger.debug(TAG, "notification " + notificationId + ": " + text + (picture != null ? " with picture" : ""));
        return builder.build();
    }

    private static Bitmap loadPicture(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(PICTURE_TIMEOUT_MILLIS);
            connection.setReadTimeout(PICTURE_TIMEOUT_MILLIS);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            APLogger.error(TAG, "Failed to load the big picture " + url, e);
            return null;
        }
    }
}
