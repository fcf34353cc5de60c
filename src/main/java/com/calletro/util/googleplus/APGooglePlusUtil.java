package com.calletro.util.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calletro.util.APLogger;

/**
 * Google+ actions of the app: posts go through APGooglePlusActionActivity, which connects to
 * Google+ and opens its share screen.
 */
public class APGooglePlusUtil {

    private static final String TAG = APGooglePlusUtil.class.getSimpleName();

    // APGooglePlusActionActivity and the extras it reads
    private static final String ACTION_ACTIVITY = "com.calletro.util.googleplus.APGooglePlusActionActivity";
    private static final String ACTION_TYPE_KEY = "action_type";
    private static final String ACTION_TEXT_KEY = "action_text";
    private static final String LINK_URL_KEY = "link_url";

    /**
     * Shares the text and the link on Google+.
     */
    public static void postOnGooglePlus(Context context, String text, String url) {
        APLogger.debug(TAG, "postOnGooglePlus: text= " + text + ", url= " + url);
        Intent intent = new Intent();
        intent.setClassName(context, ACTION_ACTIVITY);
        intent.putExtra(ACTION_TYPE_KEY, GoogleActionType.SHARE);
        intent.putExtra(ACTION_TEXT_KEY, text);
        intent.putExtra(LINK_URL_KEY, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
