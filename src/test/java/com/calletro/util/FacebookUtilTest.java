/*
 * Robolectric tests of FacebookUtil against the social Graph served by StandIns, with GraphRequest
 * shadowed by ShadowGraphRequest and Conscrypt turned off. Each test starts StandIns, starts the
 * Facebook SDK through FeedTests, and builds a blank Activity for the FacebookUtil calls; teardown
 * signs out and stops StandIns. Each call reports through an Answer that writes into a one-element
 * array, and the test polls that array with CrossmatesTests.idleUntil. The permission test runs
 * the login round trip by hand: it builds the authorization activity from the intent that was
 * started, reads the SDK's login request from it, and hands back a granted token built through
 * reflection.
 */
package com.calletro.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calletro.activities.APFacebookAuthoriziationActivity;
import com.calletro.crossmates.CrossmatesTests;
import com.calletro.feed.FeedTests;
import com.calletro.feed.ShadowGraphRequest;
import com.calletro.genericapp.AppStarter;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.model.FBFriendsList;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.model.FBPost;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.share.model.FBShare;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Facebook actions. Without the publish permission a like first asks Facebook for it and
 * is posted once it is granted; comments, page posts and friends write and read the Graph; a
 * share opens Facebook's feed dialog.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = ShadowGraphRequest.class, instrumentedPackages = "com.facebook.GraphRequest")
public class FacebookUtilTest {

    private StandIns standIns;
    private Activity activity;

    @Before
    public void start() throws Exception {
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        FeedTests.startFacebookSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void signOut() throws Exception {
        FeedTests.signOut();
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    private boolean liked() {
        // Reads has_liked from the likes summary of post shownight_1 as the server holds it.
        return standIns.social.getPost("shownight_1").getAsJsonObject("likes").getAsJsonObject("summary").get("has_liked").getAsBoolean();
    }

    @Test
    public void likeWithoutPublishPermissionAsksForItThenPostsTheLike() throws Exception {
        // The token lacks publish_actions, so createLike must ask for it before it posts.
        FeedTests.giveFacebookToken("public_profile", "email", "user_friends");
        final Object[] result = new Object[1];
        FacebookUtil.createLike(activity, APPermissionsType.Feed, "shownight_1", new Answer<Boolean>(result), false);

        // Instead of posting, the like starts APFacebookAuthoriziationActivity; that activity is
        // built here, and its own request to FacebookActivity is read from it.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(APFacebookAuthoriziationActivity.class.getName(), signIn.getComponent().getClassName());
        Activity authorization = Robolectric.buildActivity(APFacebookAuthoriziationActivity.class, signIn).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(authorization).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        // The SDK keeps its login request in a bundle under this key; asksFor checks that the
        // request includes publish_actions, and a failure prints the request.
        Bundle loginRequest = request.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        assertTrue(loginRequest.getParcelable("request").toString(), asksFor(loginRequest.getParcelable("request"), "publish_actions"));
        assertFalse("the like was posted before the permission", liked());

        // Facebook grants it
        AccessToken granted = new AccessToken("fb-token-2", FacebookUtil.getCurrentFBAppId(), "42",
                java.util.Arrays.asList("public_profile", "email", "user_friends", "publish_actions"), null, null, null, null, null);
        // Passes RESULT_OK and the SDK-shaped result to the authorization activity, after which
        // the like goes on; the answer must be TRUE rather than an exception, and the server must
        // show the post as liked.
        shadowOf(authorization).receiveResult(request.intent, Activity.RESULT_OK, grant(loginRequest.getParcelable("request"), granted));
        CrossmatesTests.idleUntil("the like was not posted", 20000, () -> result[0] != null);
        assertEquals(Boolean.TRUE, result[0]);
        assertTrue(liked());
    }

    @Test
    public void commentPostsFriendsAndShareReachFacebook() throws Exception {
        // This token already includes publish_actions, so no permission round trip takes place.
        FeedTests.giveFacebookToken("public_profile", "email", "user_friends", "publish_actions");
        final Object[] result = new Object[1];
        FacebookUtil.createComment(activity, APPermissionsType.Feed, "shownight_1", "Nice", new Answer<FBModel>(result));
        CrossmatesTests.idleUntil("the comment was not posted", 20000, () -> result[0] != null);
        // The post has four comments once "Nice" has been added.
        assertEquals(4, standIns.social.getPost("shownight_1").getAsJsonObject("comments").getAsJsonArray("data").size());

        // The slot is cleared between calls so that each wait sees only its own answer.
        result[0] = null;
        FacebookUtil.getFeedPosts(activity, APPermissionsType.Basic, "shownight", new Answer<FBModel>(result));
        CrossmatesTests.idleUntil("the page's posts were not read", 20000, () -> result[0] != null);
        // The page "shownight" yields one post, and it carries the same four comments.
        List<FBPost> posts = FBPost.listFromGraph((FBModel) result[0]);
        assertEquals(1, posts.size());
        assertEquals(4, posts.get(0).getComments().size());

        result[0] = null;
        FacebookUtil.getFBFriends(activity, APPermissionsType.Basic, new Answer<FBModel>(result));
        CrossmatesTests.idleUntil("the friends were not read", 20000, () -> result[0] != null);
        assertEquals(2, ((FBFriendsList) result[0]).getFriends().size());

        // a share opens Facebook's feed dialog with the shared link
        FacebookUtil.share(activity, new FBShare("Show Night", "Tonight", "https://example.com/show", null), APPermissionsType.Feed,
                new FBActionListener() {
                    @Override
                    public void onSuccess(FBModel fbModel) {
                    }

                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        // The share shows a WebDialog at once, without waiting; the last URL loaded by its first
        // WebView must contain the feed dialog path and the shared link's host.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        String url = shadowOf(views(dialog.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("dialog/feed") && url.contains("example.com"));
    }

    /**
     * Collects every view of the type, depth-first, including the root itself.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Whether the SDK's login request asks for the permission. */
    private static boolean asksFor(Parcelable loginRequest, String permission) throws Exception {
        // getPermissions is not public on the SDK's request class, so it is reached by reflection
        // with setAccessible.
        Method permissions = loginRequest.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        return ((java.util.Set<?>) permissions.invoke(loginRequest)).contains(permission);
    }

    /** What Facebook's login screen hands back when the user grants the request: the new token. */
    private static Intent grant(Parcelable loginRequest, AccessToken token) throws Exception {
        // Builds the SDK's internal LoginClient.Result through its non-public static
        // createTokenResult, then puts it under the key the login fragment reads its result from.
        Method create = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", loginRequest.getClass(), AccessToken.class);
        create.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, loginRequest, token));
    }

    /** Keeps the result, or the exception. */
    private static final class Answer<T> implements AsyncTaskListener<T> {
        private final Object[] result;

        Answer(Object[] result) {
            this.result = result;
        }

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(T value) {
            result[0] = value;
        }

        @Override
        public void handleException(Exception e) {
            result[0] = e;
        }
    }
}
