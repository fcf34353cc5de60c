/*
 * Stand-in for com.devbrackets.android.playlistcore.service.BasePlaylistService of PlaylistCore 1.x (playlistcore is not served): the playlist
 * service with the media notification and the media controls (the app supplies images, icons
 * and the click intent).
 */
package com.devbrackets.android.playlistcore.service;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.devbrackets.android.playlistcore.helper.MediaControlsHelper;
import com.devbrackets.android.playlistcore.helper.NotificationHelper;
import com.devbrackets.android.playlistcore.manager.BasePlaylistManager;
import com.devbrackets.android.playlistcore.manager.IPlaylistItem;

/**
 * A playlist service with a notification.
 */
public abstract class BasePlaylistService<I extends IPlaylistItem, M extends BasePlaylistManager<I>> extends PlaylistServiceCore<I, M> {

    /**
     * Size (px) asked of the large notification image.
     */
    protected static final int LARGE_NOTIFICATION_IMAGE_SIZE = 256;

    protected NotificationHelper notificationHelper;
    protected MediaControlsHelper mediaControlsHelper;

    @Override
    protected void onServiceCreate() {
        notificationHelper = new NotificationHelper(getApplicationContext());
        mediaControlsHelper = new MediaControlsHelper(getApplicationContext(), getClass());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationHelper != null) {
            notificationHelper.release();
        }
        if (mediaControlsHelper != null) {
            mediaControlsHelper.release();
        }
    }

    protected abstract int getNotificationId();

    protected abstract PendingIntent getNotificationClickPendingIntent();

    protected abstract Bitmap getDefaultLargeNotificationImage();

    protected abstract Bitmap getDefaultLargeNotificationSecondaryImage();

    protected abstract int getNotificationIconRes();

    protected abstract int getRemoteViewIconRes();

    protected abstract Bitmap getRemoteViewArtwork();

    protected abstract Bitmap getLargeNotificationImage();

    /**
     * Starts loading the artwork of the media controls.
     */
    protected abstract void updateRemoteViewArtwork(I item);

    /**
     * Starts loading the large notification image.
     */
    protected abstract void updateLargeNotificationImage(int size, I item);

    protected Bitmap getLargeNotificationSecondaryImage() {
        return null;
    }

    /**
     * Call when the large notification image has loaded.
     */
    protected void onLargeNotificationImageUpdated() {
        updateNotification();
    }

    /**
     * Call when the media controls artwork has loaded.
     */
    protected void onRemoteViewArtworkUpdated() {
        updateMediaControls();
    }

    @Override
    protected void onItemChanged(I item) {
        updateRemoteViewArtwork(item);
        updateLargeNotificationImage(LARGE_NOTIFICATION_IMAGE_SIZE, item);
    }

    @Override
    protected void setupAsForeground() {
        if (!foregroundSetup && notificationHelper != null) {
            notificationHelper.setNotificationBaseInformation(getNotificationId(), getNotificationIconRes(), getClass());
            notificationHelper.setClickPendingIntent(getNotificationClickPendingIntent());
            foregroundSetup = true;
            updateNotification();
            startForeground(getNotificationId(), notificationHelper.getNotification());
        } else {
            updateNotification();
        }
    }

    @Override
    protected void updateNotification() {
        updateMediaControls();
        if (currentPlaylistItem == null || !foregroundSetup || notificationHelper == null) {
            return;
        }
        NotificationHelper.NotificationMediaState state = new NotificationHelper.NotificationMediaState();
        state.setNextEnabled(getPlaylistManager().isNextAvailable());
        state.setPreviousEnabled(getPlaylistManager().isPreviousAvailable());
        state.setPlaying(isPlaying());
        Bitmap image = getLargeNotificationImage();
        Bitmap secondary = getLargeNotificationSecondaryImage();
        notificationHelper.setClickPendingIntent(getNotificationClickPendingIntent());
        notificationHelper.updateNotificationInformation(currentPlaylistItem.getTitle(), currentPlaylistItem.getAlbum(),
                currentPlaylistItem.getArtist(), image != null ? image : getDefaultLargeNotificationImage(),
                secondary != null ? secondary : getDefaultLargeNotificationSecondaryImage(), state);
    }

    /**
     * Passes the current item to the media controls.
     */
    protected void updateMediaControls() {
        if (mediaControlsHelper == null || currentPlaylistItem == null) {
            return;
        }
        mediaControlsHelper.update(currentPlaylistItem.getTitle(), currentPlaylistItem.getAlbum(),
                currentPlaylistItem.getArtist(), getRemoteViewArtwork(), isPlaying());
    }
}
