/*
 * Stand-in for com.devbrackets.android.playlistcore.helper.NotificationHelper of PlaylistCore 1.x (playlistcore is not served): builds and posts
 * the media notification (title, album, artist, image, and previous/play-pause/next actions
 * that send RemoteActions intents to the service).
 */
package com.devbrackets.android.playlistcore.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.devbrackets.android.playlistcore.service.RemoteActions;

/**
 * The media notification.
 */
public class NotificationHelper {

    /**
     * What the notification's buttons show.
     */
    public static class NotificationMediaState {
        private boolean playing;
        private boolean previousEnabled;
        private boolean nextEnabled;

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public boolean isPreviousEnabled() {
            return previousEnabled;
        }

        public void setPreviousEnabled(boolean previousEnabled) {
            this.previousEnabled = previousEnabled;
        }

        public boolean isNextEnabled() {
            return nextEnabled;
        }

        public void setNextEnabled(boolean nextEnabled) {
            this.nextEnabled = nextEnabled;
        }
    }

    protected static final String CHANNEL_ID = "PlaylistCore";

    protected final Context context;
    protected final NotificationManager notificationManager;
    protected int notificationId;
    protected int appIcon;
    protected Class<? extends Service> serviceClass;
    protected PendingIntent clickPendingIntent;
    protected String title;
    protected String album;
    protected String artist;
    protected Bitmap largeImage;
    protected Bitmap secondaryImage;
    protected NotificationMediaState mediaState = new NotificationMediaState();

    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setNotificationBaseInformation(int notificationId, int appIcon, Class<? extends Service> serviceClass) {
        this.notificationId = notificationId;
        this.appIcon = appIcon;
        this.serviceClass = serviceClass;
    }

    public void setClickPendingIntent(PendingIntent pendingIntent) {
        clickPendingIntent = pendingIntent;
    }

    /**
     * Stores the information and posts the notification (once the base information is set).
     */
    public void updateNotificationInformation(String title, String album, String artist, Bitmap notificationImage,
                                              Bitmap secondaryNotificationImage, NotificationMediaState notificationMediaState) {
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.largeImage = notificationImage;
        this.secondaryImage = secondaryNotificationImage;
        if (notificationMediaState != null) {
            this.mediaState = notificationMediaState;
        }
        if (serviceClass != null) {
            notificationManager.notify(notificationId, getNotification());
        }
    }

    /**
     * Builds the notification from the stored information.
     */
    public android.app.Notification getNotification() {
        if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Media playback", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(appIcon)
                .setContentTitle(title)
                .setContentText(album)
                .setSubText(artist)
                .setLargeIcon(largeImage)
                .setContentIntent(clickPendingIntent)
                .setOngoing(mediaState.isPlaying());
        addActions(builder, mediaState);
        return builder.build();
    }

    /**
     * Adds the previous, play/pause and next buttons.
     */
    protected void addActions(NotificationCompat.Builder builder, NotificationMediaState state) {
        if (state.isPreviousEnabled()) {
            builder.addAction(0, "Previous", createPendingIntent(RemoteActions.ACTION_PREVIOUS));
        }
        builder.addAction(0, state.isPlaying() ? "Pause" : "Play", createPendingIntent(RemoteActions.ACTION_PLAY_PAUSE));
        if (state.isNextEnabled()) {
            builder.addAction(0, "Next", createPendingIntent(RemoteActions.ACTION_NEXT));
        }
    }

    /**
     * A PendingIntent that sends the action to the service.
     */
    protected PendingIntent createPendingIntent(String action) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(action);
        return PendingIntent.getService(context, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Removes the notification.
     */
    public void release() {
        if (serviceClass != null) {
            notificationManager.cancel(notificationId);
        }
    }
}
