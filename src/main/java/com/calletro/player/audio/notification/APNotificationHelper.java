/*
 * Builds the playback notification's action row: a rewind button before the library's own buttons
 * and a fast forward button after them. Each is added only when the media state is an
 * APNotificationMediaState with that flag set, and it fires a pending intent carrying one of the
 * action strings below.
 */
package com.calletro.player.audio.notification;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.devbrackets.android.playlistcore.helper.NotificationHelper;

/**
 * The audio notification: the playlist buttons plus rewind and fast forward (30 s), which
 * MediaService handles as the "APRemoteActions_rewind" and "APRemoteActions_fastforward" actions.
 */
public class APNotificationHelper extends NotificationHelper {

    public static final String ACTION_REWIND = "APRemoteActions_rewind";
    public static final String ACTION_FAST_FORWARD = "APRemoteActions_fastforward";

    public APNotificationHelper(Context context) {
        super(context);
    }

    @Override
    protected void addActions(NotificationCompat.Builder builder, NotificationMediaState state) {
        // A plain library state, or a null one, fails the instanceof check and turns both extra
        // buttons off.
        boolean rewind = state instanceof APNotificationMediaState && ((APNotificationMediaState) state).isRewindEnabled();
        boolean fastForward = state instanceof APNotificationMediaState && ((APNotificationMediaState) state).isFastForwardEnabled();
        if (rewind) {
            // Added before the super call so rewind comes ahead of the library's buttons in the
            // row, with fast forward after them.
            builder.addAction(0, "Rewind", createPendingIntent(ACTION_REWIND));
        }
        super.addActions(builder, state);
        if (fastForward) {
            builder.addAction(0, "Fast forward", createPendingIntent(ACTION_FAST_FORWARD));
        }
    }
}
