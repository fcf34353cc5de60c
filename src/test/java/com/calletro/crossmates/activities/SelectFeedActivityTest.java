package com.calletro.crossmates.activities;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calletro.crossmates.CrossmatesTests;
import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.R;
import com.calletro.identityservice.AISUtil;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The character selection shows the characters of the timeline and their details; befriending
 * one makes it the user's friend, asks for the push tags of it and of the public feeds and opens the
 * inbox; the selection then marks the friend.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectFeedActivityTest {

    private Application app;
    private StandIns standIns;

    /**
     * The account must be loaded first, as push-tag requests use the device UUID it registers.
     */
    @Before
    public void loadTheAccount() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CrossmatesTests.clearStarsData();
        standIns = StandIns.start(app);
        CrossmatesTests.loadAccount();
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void befriendingACharacterFromItsDetailRegistersItsPushTagAndOpensTheInbox() throws Exception {
        SelectFeedActivity select = Robolectric.buildActivity(SelectFeedActivity.class,
                new Intent(app, SelectFeedActivity.class).putExtra("timelineId", "cm1")).setup().get();
        final GridView grid = (GridView) select.findViewById(R.id.select_feed_grid);
        // cm1 has four characters; the grid fills in the background, so the looper runs until all
        // four are shown.
        CrossmatesTests.idleUntil("the characters were not shown", 20000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);

        // The info image of the row at position 1 starts that character's detail screen.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.info_image).performClick();
        FeedDetailedActivity detail = Robolectric.buildActivity(FeedDetailedActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        assertEquals("Ben", ((TextView) detail.findViewById(R.id.feed_name)).getText().toString());
        detail.findViewById(R.id.befriend_container).performClick();
        // Befriending starts the inbox in the background, so the looper runs up to 5 s until the
        // detail has started a screen.
        CrossmatesTests.idleUntil("the inbox was not opened", 5000, () -> shadowOf(detail).peekNextStartedActivity() != null);

        Intent inbox = shadowOf(detail).getNextStartedActivity();
        assertEquals(PrimaryInboxActivity.class.getName(), inbox.getComponent().getClassName());
        // The inbox receives the befriended feed as Gson JSON under FEED; reading it back gives
        // its id.
        assertEquals("b1", new Gson().fromJson(inbox.getStringExtra(EventsInboxActivity.FEED), APFeed.class).getId());
        assertTrue(detail.isFinishing());
        assertEquals("b1", FeedPersistentUtil.getSelectedFeedId("cm1"));
        // Tags are the timeline id, an underscore and the feed id; one is asked for the friend and
        // one for the public feed.
        assertTrue(pushTagRequested("cm1_b1"));
        assertTrue(pushTagRequested("cm1_n1"));

        // Rebuilt rows show the friend's button as "Recommend" with its indicator visible, while
        // the row at position 0 keeps the indicator hidden.
        View ben = grid.getAdapter().getView(1, null, grid);
        assertEquals("Recommend", ((TextView) ben.findViewById(R.id.befriend_btn)).getText().toString());
        assertEquals(View.VISIBLE, ben.findViewById(R.id.friend_indicator).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.friend_indicator).getVisibility());
    }

    @Test
    public void openedAgainForAnotherTimelineItShowsThatTimelinesCharacters() throws Exception {
        ActivityController<SelectFeedActivity> controller = Robolectric.buildActivity(SelectFeedActivity.class,
                new Intent(app, SelectFeedActivity.class).putExtra("timelineId", "cm1")).setup();
        final GridView grid = (GridView) controller.get().findViewById(R.id.select_feed_grid);
        CrossmatesTests.idleUntil("the characters were not shown", 20000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);

        // The same activity gets the new timeline, and its grid refills with the single character
        // of cm2.
        controller.newIntent(new Intent(app, SelectFeedActivity.class).putExtra("timelineId", "cm2"));
        CrossmatesTests.idleUntil("the characters of the other timeline were not shown", 20000, () -> grid.getAdapter().getCount() == 1);
        assertEquals("Gus", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.feed_name)).getText().toString());
    }

    /**
     * A request counts when a log line under PushTagRequest ends with the device's tags path for
     * the current UUID and the tag followed by .json.
     */
    private static boolean pushTagRequested(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushTagRequest")) {
            if (item.msg.endsWith("/devices/" + AISUtil.getUUID() + "/tags/" + tag + ".json")) {
                return true;
            }
        }
        return false;
    }
}
