package com.calletro.util.takeover;

import android.app.Activity;
import android.content.Context;

import com.calletro.activities.OrientedWebView;
import com.calletro.app.CustomApplication;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.takeover.json.TakeoverEvent;

/**
 * Runs takeover events: the event's page is shown full screen over the app.
 */
public class TakeoverManager {

    private static final String TAG = TakeoverManager.class.getSimpleName();

    /**
     * Shows the event's page over the activity, or from the application when there is no activity.
     */
    public static void handleTakeoverEvent(Activity activity, TakeoverEvent takeoverEvent) {
        if (StringUtil.isEmpty(takeoverEvent.getUrl())) {
            APLogger.warn(TAG, "Takeover event has no url");
            return;
        }
        Context context = activity != null ? activity : CustomApplication.getAppContext();
        OrientedWebView.OrientedWebViewOptions options = new OrientedWebView.OrientedWebViewOptions(
                OrientedWebView.Orientation.AUTO, false, -1, null);
        APLogger.debug(TAG, "Takeover: " + takeoverEvent.getUrl());
        OrientedWebView.launchOrientedWebView(context, takeoverEvent.getUrl(), options);
    }
}
