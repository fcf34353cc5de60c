package com.calletro.reactnative.feedrnutils;

import android.app.Activity;
import android.content.Intent;

import com.calletro.activities.APFacebookAuthoriziationActivity;
import com.calletro.crossmates.CrossmatesTests;
import com.calletro.feed.FeedTests;
import com.calletro.feed.ShadowGraphRequest;
import com.calletro.genericapp.AppStarter;
import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin;
import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.calletro.reactnative.RNScreen.Answer;
import com.calletro.reactnative.ReactNativeViewLoader;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The React Native social module, made with the app's React packages. Its Twitter and
 * Facebook calls settle their promises from the networks' answers; a signed-out user goes through
 * the sign-in first and the call runs again after it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = ShadowGraphRequest.class, instrumentedPackages = "com.facebook.GraphRequest")
public class FeedRNUtilsModuleTest {

    private StandIns standIns;
    private Activity host;
    private FeedRNUtilsModule module;

    @Before
    public void openReactScreen() throws Exception {
        CrossmatesTests.clearStarsData();
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        FeedTests.startFacebookSdk();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the listener can hand the loaded controller back to this method.
        final ReactNativeViewController[] screen = new ReactNativeViewController[1];
        // Only onLoadFinished keeps anything; errors and cancels are ignored, so a failed load
        // shows up as the idleUntil timeout below.
        new ReactNativeViewLoader.ReactNativeViewLoaderBuilder(host).setModuleName("Feed").setDeveloperSupport(true)
                .setListener(new ReactNativeBasePlugin.ReactViewLoaderListener() {
                    @Override
                    public void onLoadStart() {
                    }

                    @Override
                    public void onLoadFinished(ReactNativeViewController viewController) {
                        screen[0] = viewController;
                    }

                    @Override
                    public void onLoadCanceled() {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                }).build().load();
        // Idles for up to 10 seconds until onLoadFinished has stored the controller.
        CrossmatesTests.idleUntil("the React screen did not load", 10000, () -> screen[0] != null);
        List<NativeModule> modules = ((ReactRootView) screen[0].getView()).getReactInstanceManager().getNativeModules();
        // Keeps the last FeedRNUtilsModule in the module list; the assertion below fails setup
        // when there is none.
        for (NativeModule nativeModule : modules) {
            if (nativeModule instanceof FeedRNUtilsModule) {
                module = (FeedRNUtilsModule) nativeModule;
            }
        }
        assertNotNull("the app's React packages have no FeedRNUtils module", module);
    }

    @After
    public void signOut() throws Exception {
        FeedTests.signOut();
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    private Answer await(Answer answer) throws Exception {
        // Idles for up to 20 seconds until the promise settles, then returns the same answer so a
        // test can read its value or rejection in one expression.
        CrossmatesTests.idleUntil("the promise was not settled", 20000, () -> answer.settled);
        return answer;
    }

    @Test
    public void signedOutTweetSignsInThenPostsAndTweetAndColorCallsResolve() throws Exception {
        standIns.social.signInTwitter("fan-token");
        Answer tweet = new Answer();
        module.postTweet("Watching #ShowNight", tweet);
        assertEquals("Watching #ShowNight", await(tweet).value);
        assertEquals("9001", standIns.social.getTweet("9001").get("id_str").getAsString());
        assertEquals("Watching #ShowNight", standIns.social.getTweet("9001").get("text").getAsString());
        assertEquals("the signed-in user's tweet", "fan", standIns.social.getTweet("9001").getAsJsonObject("user").get("screen_name").getAsString());

        assertEquals("1001", await(call(a -> module.retweet("1001", a))).value);
        assertEquals(5, standIns.social.getTweet("1001").get("retweet_count").getAsInt());
        assertEquals("1001", await(call(a -> module.favoriteTweet("1001", a))).value);
        assertTrue(standIns.social.getTweet("1001").get("favorited").getAsBoolean());
        WritableMap reply = Arguments.createMap();
        reply.putString("tweetText", "@theshow me too");
        reply.putString("originalTweetId", "1001");
        assertEquals("@theshow me too", await(call(a -> module.replyToTweet(reply, a))).value);
        // The reply is stored as tweet 9002 and linked to the original through
        // in_reply_to_status_id_str.
        assertEquals("1001", standIns.social.getTweet("9002").get("in_reply_to_status_id_str").getAsString());

        WritableMap timeline = Arguments.createMap();
        timeline.putString("timelineId", "fd1");
        timeline.putBoolean("forceRefresh", false);
        timeline.putBoolean("preview", false);
        // getColors resolves with a map, and main_color is read from it.
        assertEquals("#FF6A1B9A", ((ReadableMap) await(call(a -> module.getColors(timeline, a))).value).getString("main_color"));
    }

    @Test
    public void signedOutFacebookPostAsksForPermissionThenPostsAndComments() throws Exception {
        WritableMap post = Arguments.createMap();
        post.putString("postText", "Great show");
        post.putString("facebookPageID", "shownight");
        // The post cannot settle yet: the module first starts the Facebook sign-in activity on the
        // host.
        Answer posted = call(a -> module.postFacebook(post, a));
        // the sign-in comes first; Facebook grants the feed permissions
        Intent signIn = shadowOf(host).getNextStartedActivity();
        assertEquals(APFacebookAuthoriziationActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(!posted.settled);
        // Gives the SDK a token with these permissions before the sign-in activity runs, so
        // sign-in succeeds and the post can go out.
        FeedTests.giveFacebookToken("public_profile", "email", "publish_actions");
        // Running the sign-in activity from the intent it was started with completes it, and the
        // module then runs the post again.
        Robolectric.buildActivity(APFacebookAuthoriziationActivity.class, signIn).setup();
        assertEquals("Great show", await(posted).value);
        assertEquals("the page's new post", "Great show", standIns.social.getPost("shownight_901").get("message").getAsString());

        WritableMap comment = Arguments.createMap();
        comment.putString("commentText", "Bravo");
        comment.putString("id", "shownight_1");
        assertEquals("Bravo", await(call(a -> module.postComment(comment, a))).value);
        // Index 3 of the comments data, the fourth entry, is where the new comment is expected.
        JsonObject kept = standIns.social.getPost("shownight_1").getAsJsonObject("comments").getAsJsonArray("data").get(3).getAsJsonObject();
        assertEquals("Bravo", kept.get("message").getAsString());
    }

    @Test
    public void refusedSignInAndMissingValuesRejectWithoutARequest() throws Exception {
        // No signInTwitter here, so the sign-in is refused and the tweet rejects with that
        // message.
        Answer tweet = await(call(a -> module.postTweet("Hi", a)));
        assertEquals("Failed to log in to Twitter", tweet.rejectMessage);
        // Reading favourites while signed out rejects with code 403.
        assertEquals("403", await(call(module::getFavoriteTweets)).rejectCode);

        standIns.social.signInTwitter("fan-token");
        WritableMap reply = Arguments.createMap();
        reply.putString("originalTweetId", "1001");
        // Without tweetText the reply rejects before any request is sent, so no tweet 9001 exists
        // afterwards.
        assertEquals("Missing Tweet text or tweet id", await(call(a -> module.replyToTweet(reply, a))).rejectMessage);
        assertNull(standIns.social.getTweet("9001"));
    }

    /**
     * Creates an Answer, passes it to the module method as its promise and returns it, possibly
     * unsettled; await then waits for the outcome.
     */
    private static Answer call(java.util.function.Consumer<Answer> method) {
        Answer answer = new Answer();
        method.accept(answer);
        return answer;
    }
}
