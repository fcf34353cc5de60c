package com.calletro.google.cast;

import android.content.Context;

import com.calletro.util.StringUtil;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.f;
import com.google.android.gms.cast.framework.j;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

public class CastOptionsProvider implements f {
    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions notificationOptions = new NotificationOptions.a_2()
                .a(ExpandedControlsActivity.class.getName())
                .a();
        CastMediaOptions mediaOptions = new CastMediaOptions.a_2()
                .a(notificationOptions)
                .a(ExpandedControlsActivity.class.getName())
                .a();
        return new com.google.android.gms.cast.framework.CastOptions.a_2()
                .a(StringUtil.isEmpty(CastManager.getReceiverAppId()) ? "CC1AD845" : CastManager.getReceiverAppId())
                .a(mediaOptions)
                .a();
    }

    @Override
    public List<j> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
