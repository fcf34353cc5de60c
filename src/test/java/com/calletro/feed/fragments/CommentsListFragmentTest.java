/*
 * Robolectric test that opens FeedItemActivity for a Facebook post through
 * launchFeedItemActivityForResult, reads its list of the post and its comments, then likes the
 * post. setUp starts StandIns, starts the Facebook SDK and sets a token that includes
 * publish_actions. tearDown clears the token, stops StandIns and resets Glide's tag id. Unlike the
 * combined feed tests, this test neither clears stars data nor signs in to Twitter. Conscrypt is
 * off, and ShadowGraphRequest handles Graph connections, as in the feed tests.
 */
package com.calletro.feed.fragments;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.crossmates.CrossmatesTests;
import com.calletro.feed.FeedTests;
import com.calletro.feed.ShadowGraphRequest;
import com.calletro.feed.activities.FeedItemActivity;
import com.calletro.genericapp.AppStarter;
import com.calletro.stars.commons.model.APEpisode;
import com.calletro.util.OSUtil;
import com.calletro.util.facebook.model.FBPost;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A Facebook post opened from the feed lists its comments under it (the Graph's three
 * comments give three comment rows); its like button likes the post on Facebook and hands the
 * liked post back.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = ShadowGraphRequest.class, instrumentedPackages = "com.facebook.GraphRequest")
public class CommentsListFragmentTest {

    private StandIns standIns;

    @Before
    public void signIn() throws Exception {
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        FeedTests.startFacebookSdk();
        FeedTests.giveFacebookToken("public_profile", "email", "user_friends", "publish_actions");
    }

    @After
    public void signOut() throws Exception {
        FeedTests.signOut();
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void postOpensWithItsCommentsAndItsLikeIsPosted() throws Exception {
        // The post is built from the server's own Graph JSON, turned from a Gson tree into an
        // org.json object, so the activity starts from the same data the server holds.
        FBPost post = FBPost.fromGraph(new JSONObject(standIns.social.getPost("shownight_1").toString()));
        // The episode needs only an id and the facebook_page the post belongs to.
        APEpisode episode = new Gson().fromJson("{\"id\": \"ep1\", \"facebook_page\": \"shownight\"}", APEpisode.class);
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        FeedItemActivity.launchFeedItemActivityForResult(feed, null, null, new Gson().toJson(post), episode,
                FeedItemActivity.TYPE_COMMENTS, true, "fd1", false, false, null);
        // The activity was launched for a result, so its intent is taken from the for-result queue
        // and used to build FeedItemActivity.
        Intent opened = shadowOf(feed).getNextStartedActivityForResult().intent;
        FeedItemActivity item = Robolectric.buildActivity(FeedItemActivity.class, opened).setup().get();
        final ListView list = (ListView) item.findViewById(OSUtil.getResourceId("entry_list"));
        CrossmatesTests.idleUntil("the comments were not shown", 20000, () -> list.getAdapter() != null);

        // the post, then its three comments
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Go Team Red", ((TextView) list.getAdapter().getView(2, null, list)
                .findViewById(OSUtil.getResourceId("body"))).getText().toString());
        // Before the like, the post row shows 12 likes.
        TextView likes = (TextView) list.getAdapter().getView(0, null, list).findViewById(OSUtil.getResourceId("likes"));
        assertEquals("12 likes", likes.getText().toString());

        list.getAdapter().getView(0, null, list).findViewById(OSUtil.getResourceId("do_like_container")).performClick();
        // The wait is on the server's has_liked flag. Only then is the total checked, which goes
        // from 12 to 13.
        CrossmatesTests.idleUntil("the like was not posted", 20000, () -> standIns.social.getPost("shownight_1")
                .getAsJsonObject("likes").getAsJsonObject("summary").get("has_liked").getAsBoolean());
        assertEquals(13, standIns.social.getPost("shownight_1").getAsJsonObject("likes").getAsJsonObject("summary").get("total_count").getAsInt());
        // Row 0 is bound again so it reads the updated count.
        assertEquals("13 likes", ((TextView) list.getAdapter().getView(0, null, list).findViewById(OSUtil.getResourceId("likes"))).getText().toString());
        // The result intent hands back the post as JSON in the "post" extra, now marked as liked
        // by the user.
        FBPost handedBack = new Gson().fromJson(shadowOf(item).getResultIntent().getStringExtra("post"), FBPost.class);
        assertTrue(handedBack.isUserLike());
    }
}
