package com.calletro.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.twitter.TwitterAuthenticationUtil;
import com.calletro.util.twitter.loader.TwitterUpdateStatus;

import java.io.File;

/**
 * Tweets through Twitter's web intent: the user's Twitter app or browser opens with the tweet
 * written, and the user sends it there. The app counts as connected to Twitter while an access
 * token from a Twitter sign-in is stored under TWITTER_ACCESS_TOKEN_KEY; the connected user's own
 * tweets go through the Twitter API (postTweet).
 */
public class TwitterUtil {

    private static final String TAG = TwitterUtil.class.getSimpleName();

    private static final String TWEET_INTENT_URL = "https://twitter.com/intent/tweet";

    /** Preference key of the access token that a Twitter sign-in stores. */
    public static final String TWITTER_ACCESS_TOKEN_KEY = "twitter_access_token";

    /**
     * Told how handing a tweet over went.
     */
    public interface TweetListener {
        void onSuccess();

        void onError();

        void onCancel();
    }

    /**
     * True while the access token of a Twitter sign-in is stored.
     */
    public static boolean isAuthenticated() {
        return StringUtil.isNotEmpty(PreferenceUtil.getInstance().getStringPref(TWITTER_ACCESS_TOKEN_KEY, null));
    }

    /**
     * Opens the tweet with the text.
     */
    public static void tweet(Activity activity, String text) {
        tweet(activity, text, null, null, null);
    }

    /**
     * Opens the tweet with the text, the link and the hashtags (comma separated); link and
     * hashtags may be null.
     */
    public static void tweet(Activity activity, String text, String link, String hashtags) {
        tweet(activity, text, link, hashtags, null);
    }

    /**
     * Opens the tweet with the text, the link and the hashtags (comma separated) and tells the
     * listener whether it could be handed over; link, hashtags and listener may be null.
     */
    public static void tweet(Activity activity, String text, String link, String hashtags, TweetListener listener) {
        Uri.Builder builder = Uri.parse(TWEET_INTENT_URL).buildUpon();
        if (StringUtil.isNotEmpty(text)) {
            builder.appendQueryParameter("text", text);
        }
        if (StringUtil.isNotEmpty(link)) {
            builder.appendQueryParameter("url", link);
        }
        if (StringUtil.isNotEmpty(hashtags)) {
            builder.appendQueryParameter("hashtags", hashtags);
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (ActivityNotFoundException e) {
            APLogger.error(TAG, "Nothing can open the tweet", e);
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * Signs the user in to Twitter (TwitterAuthenticationUtil).
     */
    public static void logIn(Activity activity, TwitterAuthenticationUtil.TwitterLoginListener listener) {
        TwitterAuthenticationUtil.logIn(activity, listener);
    }

    /**
     * Posts the text, with the image file when one is given, as the signed-in user's tweet.
     */
    public static void postTweet(Activity activity, String text, File image, final TweetListener listener) {
        new TwitterUpdateStatus(text, null, image, new AsyncTaskListener<Boolean>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Boolean posted) {
                if (Boolean.TRUE.equals(posted)) {
                    listener.onSuccess();
                } else {
                    listener.onError();
                }
            }

            @Override
            public void handleException(Exception e) {
                listener.onError();
            }
        }).execute();
    }
}
