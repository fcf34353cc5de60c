/*
 * Carries two flags beside the library's notification state, which APNotificationHelper reads to
 * decide whether to add the rewind and fast forward buttons. Both start false, so a state whose
 * flags are never set shows neither button.
 */
package com.calletro.player.audio.notification;

import com.devbrackets.android.playlistcore.helper.NotificationHelper;

/**
 * The notification buttons' state, with the rewind and fast forward buttons of the app.
 */
public class APNotificationMediaState extends NotificationHelper.NotificationMediaState {

    private boolean rewindEnabled;
    private boolean fastForwardEnabled;

    public boolean isRewindEnabled() {
        return rewindEnabled;
    }

    public void setRewindEnabled(boolean rewindEnabled) {
        this.rewindEnabled = rewindEnabled;
    }

    public boolean isFastForwardEnabled() {
        return fastForwardEnabled;
    }

    public void setFastForwardEnabled(boolean fastForwardEnabled) {
        this.fastForwardEnabled = fastForwardEnabled;
    }
}
