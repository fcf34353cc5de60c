/*
 * Robolectric tests of CombinedFeedActivity against Facebook and Twitter services provided by
 * StandIns. setUp clears stars data, starts StandIns, starts the Facebook SDK, sets a token that
 * includes publish_actions, and signs in to Twitter. tearDown undoes the sign-in and resets Glide.
 * openFeed loads the feed timeline, taps FEED from a bare activity, builds the activity from the
 * started intent and waits for its adapter. rowOf, bind and child then find rows by view type and
 * look inside them. Conscrypt is turned off, and ShadowGraphRequest replaces how GraphRequest
 * opens connections, so Graph calls run on the JDK stack.
 */
package com.calletro.feed.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.crossmates.CrossmatesTests;
import com.calletro.feed.FeedTests;
import com.calletro.feed.ShadowGraphRequest;
import com.calletro.feed.adapter.CombinedFeedAdapter;
import com.calletro.feed.adapter.CombinedFeedAdapter.FeedCellType;
import com.calletro.feed.util.FeedLoadingUtil;
import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.StandInServer;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The navigation item FEED opens the combined feed of the feed timeline's current episode:
 * the stars entries, the tweets of its hashtag and the posts of its Facebook page, each as a row
 * of its own type (a question's video plays in its row); a like and a retweet change their counts, an answer to an inline question is
 * posted and handed back. The feed starts the achievement center (its timeline's challenge).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = ShadowGraphRequest.class, instrumentedPackages = "com.facebook.GraphRequest")
public class CombinedFeedActivityTest {

    /**
     * These are broker event ids the tests listen on. POST_USER_ACTION delivers a map with an
     * action_name, and INIT_ACHIEVEMENT_CENTER is the event the feed sends when it starts the
     * achievement center.
     */
    private static final int POST_USER_ACTION = 536870914;
    private static final int INIT_ACHIEVEMENT_CENTER = 0x20000005;

    private Application app;
    private StandIns standIns;
    /**
     * activity and list are set by openFeed, so they are null in any test that has not called it.
     */
    private CombinedFeedActivity activity;
    private ListView list;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CrossmatesTests.clearStarsData();
        standIns = StandIns.start(app);
        AppData.setProperty("crossDomainAccountsId", "demo");
        FeedTests.startFacebookSdk();
        // Setting the current AccessToken needs the SDK, so the SDK is started first.
        FeedTests.giveFacebookToken("public_profile", "email", "user_friends", "publish_actions");
        FeedTests.signInTwitter(standIns);
    }

    @After
    public void signOut() throws Exception {
        // The Facebook SDK keeps its current token between tests, so it is cleared before StandIns
        // stops.
        FeedTests.signOut();
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    /** Loads the timelines as the feed button does, then taps the FEED navigation item. */
    private void openFeed() throws Exception {
        // A one-element array lets the lambda write the flag. Every event overwrites it, so it
        // stays true only while the last event seen was FEED_LOADED.
        final boolean[] loaded = {false};
        FeedLoadingUtil.initFeedLoading((eventId, message) -> loaded[0] = eventId == FeedLoadingUtil.FEED_LOADED);
        CrossmatesTests.idleUntil("the feed timeline was not loaded", 20000, () -> loaded[0]);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Navigation is handled from a bare host, and the intent it starts is taken from the
        // host's shadow.
        NavigationUtils.handleNavigationClick(host, new NavigationMenuItem(NavigationMenuItem.Type.FEED));
        Intent feed = shadowOf(host).getNextStartedActivity();
        assertEquals(CombinedFeedActivity.class.getName(), feed.getComponent().getClassName());
        // The activity is built from the started intent so it receives the same extras that
        // navigation put in.
        activity = Robolectric.buildActivity(CombinedFeedActivity.class, feed).setup().get();
        list = (ListView) activity.findViewById(OSUtil.getResourceId("entry_list"));
        // A list adapter is the sign that the feed has been shown.
        CrossmatesTests.idleUntil("the feed was not shown", 20000, () -> list.getAdapter() != null);
    }

    private CombinedFeedAdapter adapter() {
        return (CombinedFeedAdapter) list.getAdapter();
    }

    private int rowOf(FeedCellType type) {
        // The adapter's view types are compared with the enum ordinals. For the expected order
        // Connect, Facebook, Twitter, InlineQuestion, Feed, rowOf(Twitter) returns 2.
        for (int i = 0; i < adapter().getCount(); i++) {
            if (adapter().getItemViewType(i) == type.ordinal()) {
                return i;
            }
        }
        // Failing with an AssertionError that names the type makes a missing row fail the test
        // with a readable message.
        throw new AssertionError("no " + type + " row");
    }

    private View bind(FeedCellType type) {
        // No view is passed in to be recycled, so each call binds the row again from the adapter's
        // current data. A row bound earlier does not follow later changes.
        return adapter().getView(rowOf(type), null, list);
    }

    private View child(View row, String idName) {
        // Ids are looked up by resource name through OSUtil.
        return row.findViewById(OSUtil.getResourceId(idName));
    }

    /**
     * Binds the question row until its first answer reads firstAnswer (the answers are filled in
     * on the main looper once the question loaded).
     */
    private ViewGroup shownAnswers(String failure, String firstAnswer) throws Exception {
        // The row sits in an array so the polling lambda can swap in a newly bound row.
        final View[] row = {bind(FeedCellType.InlineQuestion)};
        CrossmatesTests.idleUntil(failure, 20000, () -> {
            ViewGroup answers = (ViewGroup) child(row[0], "answers_container");
            // The wait passes only with exactly two answers whose first text matches exactly, so
            // "Team Red" and "Team Red  100%" count as different states.
            if (answers.getChildCount() == 2 && ((TextView) answers.getChildAt(0).findViewById(OSUtil.getResourceId("answer_text")))
                    .getText().toString().equals(firstAnswer)) {
                return true;
            }
            // The row is bound again so the next poll reads the latest answers.
            row[0] = bind(FeedCellType.InlineQuestion);
            return false;
        });
        // The container comes from the last row bound, the one that passed the check.
        return (ViewGroup) child(row[0], "answers_container");
    }

    @Test
    public void feedItemShowsEntriesTweetAndPostAsRowsOfTheirTypes() throws Exception {
        final List<Object> achievementStarts = new ArrayList<>();
        IAPBrokerListener achievements = (eventId, message) -> achievementStarts.add(message);
        // The listener covers only the time spent in openFeed, so the count measures starts while
        // the feed opens.
        APMessageBroker.getInstance().addListener(INIT_ACHIEVEMENT_CENTER, achievements);
        openFeed();
        APMessageBroker.getInstance().removeListener(INIT_ACHIEVEMENT_CENTER, achievements);
        assertEquals("the feed starts the achievement center once", 1, achievementStarts.size());
        for (int i = 0; i < adapter().getCount(); i++) {
            adapter().getView(i, null, list);
        }
        // newest first under the connect row; the inline ad banner went away, no ad provider has one
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            rows.add(adapter().getItemViewType(i));
        }
        // The rows must come in this order: the connect row, then the Facebook post, tweet, inline
        // question and stars entry.
        assertEquals(Arrays.asList(FeedCellType.Connect.ordinal(), FeedCellType.Facebook.ordinal(), FeedCellType.Twitter.ordinal(),
                FeedCellType.InlineQuestion.ordinal(), FeedCellType.Feed.ordinal()), rows);

        View post = bind(FeedCellType.Facebook);
        assertEquals("Backstage before the show", ((TextView) child(post, "body")).getText().toString());
        assertEquals("3 comments", ((TextView) child(post, "comments")).getText().toString());
        assertEquals("Who is ready for #ShowNight?", ((TextView) child(bind(FeedCellType.Twitter), "body")).getText().toString());
        assertEquals("Welcome to Show Night!", ((TextView) child(bind(FeedCellType.Feed), "body")).getText().toString());

        // the question's video plays in its row
        View question = bind(FeedCellType.InlineQuestion);
        // Clicking the question's content plays its video inside the row, and the adapter records
        // that row as the inline player's index. In the order above that index is 3.
        child(question, "content_container").performClick();
        assertEquals(View.VISIBLE, child(question, "inline_video").getVisibility());
        assertEquals(rowOf(FeedCellType.InlineQuestion), adapter().getInlinePlayerData().index);
    }

    @Test
    public void likeAndRetweetRaiseTheirCounts() throws Exception {
        openFeed();
        child(bind(FeedCellType.Facebook), "do_like_container").performClick();
        // The new like count is read from the LIKE_COUNT extension of the post row's image holder,
        // which must become "13".
        CrossmatesTests.idleUntil("the like was not counted", 20000,
                () -> "13".equals(adapter().getImageHolders().get(rowOf(FeedCellType.Facebook)).getExtension("LIKE_COUNT")));
        // The server side must also mark the post as liked by the user.
        assertTrue(standIns.social.getPost("shownight_1").getAsJsonObject("likes").getAsJsonObject("summary").get("has_liked").getAsBoolean());

        View tweet = bind(FeedCellType.Twitter);
        // The same bound tweet view that is clicked is checked afterwards for the selected retweet
        // icon.
        child(tweet, "do_retweet_container").performClick();
        CrossmatesTests.idleUntil("the retweet was not counted", 20000,
                () -> "5".equals(adapter().getImageHolders().get(rowOf(FeedCellType.Twitter)).getExtension("retweet_count")));
        assertEquals(5, standIns.social.getTweet("1001").get("retweet_count").getAsInt());
        assertTrue(child(tweet, "retweet_icon").isSelected());
    }

    @Test
    public void answeringAnInlineQuestionPostsTheAnswerAndHandsItBack() throws Exception {
        final List<String> actions = new ArrayList<>();
        // The broker message is read as a map, and only its action_name is kept.
        IAPBrokerListener achievements = (eventId, message) -> actions.add((String) ((HashMap<?, ?>) message).get("action_name"));
        APMessageBroker.getInstance().addListener(POST_USER_ACTION, achievements);
        openFeed();
        ViewGroup answers = shownAnswers("the question's answers were not shown", "Team Red");
        // Clicking the first answer, "Team Red", posts it. The wait ends once FeedPersistentUtil
        // stores the answer to question fd1q1 of episode ep1.
        answers.getChildAt(0).performClick();
        CrossmatesTests.idleUntil("the answer was not posted", 20000,
                () -> FeedPersistentUtil.getAnswerQuestionAnswered("ep1", "fd1q1") != null);

        Intent result = shadowOf(activity).getResultIntent();
        // The result intent hands back the chosen answer as JSON with id red, and the feed entry,
        // which contains fd1q1.
        assertTrue(result.getStringExtra("INLINE_QUESTION_USER_ANSWER").contains("\"id\":\"red\""));
        assertTrue(result.getStringExtra("feed_entry").contains("fd1q1"));
        // Exactly one user action must have been posted, and it must be trivia_answer_correct.
        assertEquals("[trivia_answer_correct]", actions.toString());
        // the question loaded again holds the stand-in's count of the posted answer
        shownAnswers("the answer's count was not shown", "Team Red  100%");
        APMessageBroker.getInstance().removeListener(POST_USER_ACTION, achievements);
    }

    @Test
    public void anAnswerThatCannotBePostedLeavesTheQuestionOpen() throws Exception {
        // The answers endpoint of question iq1 answers 503, so posting fails.
        standIns.server.route("/stars/questions/iq1/answers/", exchange -> StandInServer.send(exchange, 503, ""));
        openFeed();
        shownAnswers("the question's answers were not shown", "Team Red");
        // The list is scrolled to the question row, so the answers checked belong to the list's
        // own child view and not to a row bound separately.
        list.setSelection(rowOf(FeedCellType.InlineQuestion));
        CrossmatesTests.idleUntil("the list did not show the answers", 20000, () -> shownInList().getChildCount() == 2);
        shownInList().getChildAt(0).performClick();
        // While the post is in flight, the other answer is disabled.
        assertFalse(shownInList().getChildAt(1).isEnabled());

        // After the failure the answers are enabled again, and the first answer still shows plain
        // "Team Red" with no count.
        CrossmatesTests.idleUntil("the question was not open again", 20000, () -> shownInList().getChildAt(0).isEnabled());
        assertEquals("Team Red", ((TextView) shownInList().getChildAt(0).findViewById(OSUtil.getResourceId("answer_text"))).getText().toString());
        // Nothing is stored for fd1q1, and the activity's result stays RESULT_CANCELED.
        assertNull(FeedPersistentUtil.getAnswerQuestionAnswered("ep1", "fd1q1"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** The answers of the question row as the list shows it. */
    private ViewGroup shownInList() {
        // populateItems makes Robolectric lay out the list's children. The child index is the
        // adapter position minus the first visible position, so row 3 with first visible position
        // 2 is child 1.
        shadowOf(list).populateItems();
        return (ViewGroup) child(list.getChildAt(rowOf(FeedCellType.InlineQuestion) - list.getFirstVisiblePosition()), "answers_container");
    }
}
