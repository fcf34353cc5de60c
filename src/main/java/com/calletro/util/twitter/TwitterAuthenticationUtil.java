package com.calletro.util.twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TwitterUtil;
import com.calletro.app.CustomApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in (OAuth 1.0a through twitter4j) and the Twitter client of the signed-in user.
 * The REST and OAuth addresses follow the AppData property "twitter_api_url" when it is set
 * (twitter4j's own otherwise); the app's consumer key and secret are the string resources
 * "twitter_consumer_key" and "twitter_consumer_secret". The user's access token is kept in the
 * preferences under TwitterUtil.TWITTER_ACCESS_TOKEN_KEY, its secret beside it.
 */
public class TwitterAuthenticationUtil {

    private static final String TAG = TwitterAuthenticationUtil.class.getSimpleName();

    /** AppData property: base URL of the Twitter API, ending with "/". */
    public static final String TWITTER_API_URL_KEY = "twitter_api_url";

    private static final String ACCESS_TOKEN_SECRET_KEY = "twitter_access_token_secret";

    /** Where Twitter's authentication page sends the user back, with the OAuth verifier. */
    private static final String CALLBACK_URL = "calletro-twitter://callback";

    private static final int SIGNED_IN = 0;
    private static final int REFUSED = 1;
    private static final int FAILED = 2;

    /**
     * Told how a sign-in ended.
     */
    public interface TwitterLoginListener {
        void onSuccess();

        void onError();

        void onCancel();
    }

    /**
     * Signs the user in: gets a request token, has the user authorize it on Twitter's
     * authentication page, exchanges it for the user's access token and stores that. A refused
     * authorization is a cancel, any other failure an error. The listener is told on the main
     * thread.
     */
    public static void logIn(Activity activity, final TwitterLoginListener listener) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    Twitter twitter = new TwitterFactory(configuration(null, null)).getInstance();
                    RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    String verifier = authorize(twitter.getConfiguration().getOAuthAuthenticationURL()
                            + "?oauth_token=" + requestToken.getToken());
                    if (verifier == null) {
                        return REFUSED;
                    }
                    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                    PreferenceUtil.getInstance().setStringPref(ACCESS_TOKEN_SECRET_KEY, accessToken.getTokenSecret());
                    PreferenceUtil.getInstance().setStringPref(TwitterUtil.TWITTER_ACCESS_TOKEN_KEY, accessToken.getToken());
                    return SIGNED_IN;
                } catch (TwitterException e) {
                    APLogger.error(TAG, "Twitter sign-in failed: " + e.getMessage());
                    return e.getStatusCode() == 401 ? REFUSED : FAILED;
                } catch (IOException | RuntimeException e) {
                    APLogger.error(TAG, "Twitter sign-in failed", e);
                    return FAILED;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == SIGNED_IN) {
                    listener.onSuccess();
                } else if (result == REFUSED) {
                    listener.onCancel();
                } else {
                    listener.onError();
                }
            }
        }.execute();
    }

    /**
     * Asks the authentication page for the user's authorization: a signed-in user's page sends the
     * browser on to CALLBACK_URL with the OAuth verifier; null when it does not.
     */
    private static String authorize(String authenticationUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(authenticationUrl).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            String location = connection.getHeaderField("Location");
            return location != null && location.startsWith(CALLBACK_URL) ? Uri.parse(location).getQueryParameter("oauth_verifier") : null;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The Twitter client acting for the signed-in user.
     */
    public static Twitter getTwitter() {
        PreferenceUtil prefs = PreferenceUtil.getInstance();
        return new TwitterFactory(configuration(prefs.getStringPref(TwitterUtil.TWITTER_ACCESS_TOKEN_KEY, null),
                prefs.getStringPref(ACCESS_TOKEN_SECRET_KEY, null))).getInstance();
    }

    private static Configuration configuration(String token, String tokenSecret) {
        ConfigurationBuilder builder = new ConfigurationBuilder()
                .setOAuthConsumerKey(resourceString("twitter_consumer_key"))
                .setOAuthConsumerSecret(resourceString("twitter_consumer_secret"))
                .setOAuthAccessToken(token)
                .setOAuthAccessTokenSecret(tokenSecret);
        String apiUrl = AppData.getProperty(TWITTER_API_URL_KEY);
        if (!StringUtil.isEmpty(apiUrl)) {
            builder.setRestBaseURL(apiUrl + "1.1/")
                    .setUploadBaseURL(apiUrl + "1.1/")
                    .setOAuthRequestTokenURL(apiUrl + "oauth/request_token")
                    .setOAuthAuthorizationURL(apiUrl + "oauth/authorize")
                    .setOAuthAuthenticationURL(apiUrl + "oauth/authenticate")
                    .setOAuthAccessTokenURL(apiUrl + "oauth/access_token");
        }
        return builder.build();
    }

    private static String resourceString(String name) {
        return CustomApplication.getAppContext().getString(OSUtil.getStringResourceIdentifier(name));
    }
}
