/*
 * Robolectric tests drive the leaderboard screen through the message broker. A GET_LEADERBOARD
 * notification makes the app start LeaderboardActivity, and the tests take that intent from the
 * application shadow and build the activity from it. Before each test, the AchievementStandIn is
 * initialised, loads its challenge and answers one correct trivia action, so the user already has
 * a score when a leaderboard loads. Rows arrive asynchronously in the fragments of a ViewPager, so
 * awaitRows polls until a page's list has an adapter. The first test also follows the started
 * ActionsActivity and the share chooser, then checks that a second opening starts nothing.
 */
package com.calletro.achievement.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.achievement.AchievementStandIn;
import com.calletro.achievement.commons.AchievementCenterInterface;
import com.calletro.achievement.commons.LeaderboardNotificationEventParam;
import com.calletro.loader.image.ImageLoader;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.util.OSUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.calletro.msgbroker.APBrokerNotificationTypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The leaderboard screen of a challenge (broker GET_LEADERBOARD) pages all users and the user's
 * friends, with the user's own row and share; its first visit opens the challenge's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    private AchievementStandIn standIn;

    @Before
    public void startStandIns() throws Exception {
        standIn = new AchievementStandIn();
        // init must come before loadChallenge, and the challenge must be loaded before an action
        // of it can be fired.
        standIn.init();
        standIn.loadChallenge();
        AchievementStandIn.Answers answers = new AchievementStandIn.Answers();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AchievementCenterInterface.fireChallengeAction(AchievementStandIn.REF, "trivia_answer_correct", null, activity,
                false, false, answers);
        // Blocks until the action is answered, so the score of 50 the leaderboard shows is already
        // earned when a test opens it.
        answers.await(Object.class);
    }

    @After
    public void stopStandIns() throws Exception {
        standIn.stop();
    }

    @Test
    public void leaderboardRanksUsersByScoreWithMyRowAndShowsTheActionsOnce() throws Exception {
        LeaderboardActivity leaderboard = openLeaderboard().get();

        // Page 0 holds every user ordered by score: 120, then 50, then 40. The second row is the
        // user's own, so it matches rank_text "2" and score_text "50" but its name cell is empty.
        ListView all = awaitRows(leaderboard, 0, 3);
        assertRow(all, 0, "1", "Ann", "120");
        assertRow(all, 1, "2", null, "50");
        assertRow(all, 2, "3", "Ben", "40");
        assertEquals("2", text(leaderboard, "rank_text"));
        assertEquals("50", text(leaderboard, "score_text"));
        assertEquals("Me", text(leaderboard, "user_name"));
        assertEquals("Demo Challenge", text(leaderboard, "challenge_name"));
        // Page 1 holds a single row, the user's own at rank 2 with 50 points.
        assertRow(awaitRows(leaderboard, 1, 1), 0, "2", null, "50");

        // getNextStartedActivity pops the oldest start not yet read; the first visit of the
        // leaderboard is expected to have started ActionsActivity.
        Intent actions = shadowOf(leaderboard).getNextStartedActivity();
        assertEquals(ActionsActivity.class.getName(), actions.getComponent().getClassName());
        ActionsActivity actionsScreen = Robolectric.buildActivity(ActionsActivity.class, actions).setup().get();
        ListAdapter actionRows = ((ListView) actionsScreen.findViewById(OSUtil.getResourceId("actions_list"))).getAdapter();
        // The challenge's three actions appear as ImageHolder items, and the first one carries its
        // points in the "points" extension.
        assertEquals(3, actionRows.getCount());
        assertEquals("Like a post", ((ImageLoader.ImageHolder) actionRows.getItem(0)).getTitle());
        assertEquals("10", ((ImageLoader.ImageHolder) actionRows.getItem(0)).getExtension("points"));

        // The share button reveals the share options, and share_general then starts a chooser
        // whose wrapped intent has a subject naming the challenge.
        leaderboard.findViewById(OSUtil.getResourceId("leaderboard_share_button")).performClick();
        leaderboard.findViewById(OSUtil.getResourceId("share_general")).performClick();
        Intent share = shadowOf(leaderboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("I am playing Demo Challenge!",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

        // The actions and share starts were already popped above, so a null here means this second
        // opening started nothing new.
        LeaderboardActivity again = openLeaderboard().get();
        awaitRows(again, 0, 3);
        assertNull("the actions opened again", shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void backWhileTheLeaderboardIsLoadingClosesIt() throws Exception {
        APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.GET_LEADERBOARD,
                new LeaderboardNotificationEventParam("c1", "Demo Challenge", "demo-feed"));
        // Only create and start run, so the leaderboard is still loading when back is pressed.
        LeaderboardActivity leaderboard = Robolectric.buildActivity(LeaderboardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().get();

        leaderboard.onBackPressed();

        assertTrue(leaderboard.isFinishing());
    }

    /**
     * Fires the notification, checks that the started intent targets LeaderboardActivity, and runs
     * the full setup lifecycle on an activity built from it.
     */
    private ActivityController<LeaderboardActivity> openLeaderboard() {
        APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.GET_LEADERBOARD,
                new LeaderboardNotificationEventParam("c1", "Demo Challenge", "demo-feed"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LeaderboardActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LeaderboardActivity.class, intent).setup();
    }

    /** The list of the pager's page once it has the rows. */
    private static ListView awaitRows(LeaderboardActivity leaderboard, int page, int rows) throws InterruptedException {
        // Selecting the page makes the pager create that page's fragment, which the loop below
        // looks up by the same index.
        ViewPager pager = (ViewPager) leaderboard.findViewById(OSUtil.getResourceId("pager"));
        pager.setCurrentItem(page);
        ListView list = null;
        // Polls up to 200 rounds of AchievementStandIn.idle(20) until the page's list has an
        // adapter. The size check on the fragment list avoids an index error before the fragment
        // exists.
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null); i++) {
            AchievementStandIn.idle(20);
            View pageView = leaderboard.getSupportFragmentManager().getFragments().size() > page
                    ? leaderboard.getSupportFragmentManager().getFragments().get(page).getView() : null;
            list = pageView != null ? (ListView) pageView.findViewById(OSUtil.getResourceId("leaderboard_list")) : null;
        }
        assertNotNull("no rows on page " + page, list.getAdapter());
        // The row count must be exact, so extra rows fail the assertion just as missing ones do.
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    private static void assertRow(ListView list, int position, String rank, String name, String score) {
        // Passing a null convertView makes the adapter build a fresh row view for the position.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(rank, ((TextView) row.findViewById(OSUtil.getResourceId("leaderboard_row_rank"))).getText().toString());
        // A null expected name stands for an empty name cell, as in the user's own row.
        assertEquals(name == null ? "" : name, ((TextView) row.findViewById(OSUtil.getResourceId("leaderboard_row_name"))).getText().toString());
        assertEquals(score, ((TextView) row.findViewById(OSUtil.getResourceId("leaderboard_row_score"))).getText().toString());
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(OSUtil.getResourceId(id))).getText().toString();
    }
}
