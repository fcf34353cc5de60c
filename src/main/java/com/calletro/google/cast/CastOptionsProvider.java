/*
 * Builds the Cast framework options. The receiver app id comes from CastManager.getReceiverAppId,
 * with a fixed id used when that gives nothing. Both the media notification and the expanded
 * controller open ExpandedControlsActivity. getAdditionalSessionProviders returns null.
 */
package com.calletro.google.cast;

import android.content.Context;

import com.calletro.util.StringUtil;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        return new com.google.android.gms.cast.framework.CastOptions.Builder()
                .setReceiverApplicationId(StringUtil.isEmpty(CastManager.getReceiverAppId()) ? "CC1AD845" : CastManager.getReceiverAppId())
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
