package com.calletro.genericapp.androidTv;

import android.app.Activity;

import androidx.leanback.app.BackgroundManager;

/**
 * The background of a TV screen: the leanback BackgroundManager of the activity, attached to its
 * window when the screen is made (images come in through Picasso).
 */
public class PicassoBackgroundManager {

    private final BackgroundManager backgroundManager;

    public PicassoBackgroundManager(Activity activity) {
        backgroundManager = BackgroundManager.getInstance(activity);
        if (!backgroundManager.isAttached()) {
            backgroundManager.attach(activity.getWindow());
        }
    }
}
