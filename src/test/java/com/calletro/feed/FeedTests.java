package com.calletro.feed;

import com.calletro.crossmates.CrossmatesTests;
import com.calletro.util.FacebookUtil;
import com.calletro.util.TwitterUtil;
import com.calletro.util.twitter.TwitterAuthenticationUtil;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

import standin.StandIns;

/**
 * Steps the feed and social tests share: the Facebook SDK's start, the user's Facebook token and
 * the Twitter sign-in (the stand-ins grant them only when a test asks).
 */
public final class FeedTests {

    private FeedTests() {
    }

    /** Starts the Facebook SDK (its library manifest's init provider does it on a device). */
    public static void startFacebookSdk() {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
    }

    /** The user signed in to Facebook with these permissions. */
    public static void giveFacebookToken(String... permissions) {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookUtil.getCurrentFBAppId(), "42",
                Arrays.asList(permissions), null, AccessTokenSource.TEST_USER,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), null));
    }

    /** Signs the user in to Twitter the way the app does, with a token the stand-in grants. */
    public static void signInTwitter(StandIns standIns) throws Exception {
        standIns.social.signInTwitter("fan-token");
        TwitterUtil.logIn(null, new TwitterAuthenticationUtil.TwitterLoginListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onCancel() {
            }
        });
        CrossmatesTests.idleUntil("the Twitter sign-in did not end", 20000, TwitterUtil::isAuthenticated);
    }

    /** Signs the user out of both networks (the SDK keeps its token between tests). */
    public static void signOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
