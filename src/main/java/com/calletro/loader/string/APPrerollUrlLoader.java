package com.calletro.loader.string;

import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.server.RedirectTrackerTask;

/**
 * Resolves a preroll URL: follows its redirects and gives the listener the URL of the ad video
 * they end at.
 */
public class APPrerollUrlLoader {

    private static final String TAG = APPrerollUrlLoader.class.getSimpleName();

    private final AsyncTaskListener asyncTaskListener;
    private final String prerollUrl;

    public APPrerollUrlLoader(AsyncTaskListener asyncTaskListener, String prerollUrl) {
        this.asyncTaskListener = asyncTaskListener;
        this.prerollUrl = prerollUrl;
    }

    public void loadUrls() {
        APLogger.debug(TAG, "Url " + prerollUrl);
        new RedirectTrackerTask(asyncTaskListener).execute(prerollUrl);
    }
}
