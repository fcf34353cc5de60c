package com.calletro.crossmates.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calletro.crossmates.CrossmatesTests;
import com.calletro.crossmates.activities.EventsInboxActivity;
import com.calletro.crossmates.activities.PrimaryInboxActivity;
import com.calletro.crossmates.activities.SelectFeedActivity;
import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.AppData;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Crossmates opens from the navigation item, a link or a push: the timelines and feeds are
 * loaded and the screen follows from them.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossmatesLaunchTest {

    private Application app;
    private StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CrossmatesTests.clearStarsData();
        standIns = StandIns.start(app);
        // The account id property is set before any app code runs in a test.
        AppData.setProperty("crossDomainAccountsId", "demo");
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void theNavigationItemOpensTheCharacterSelectionWhileNoFriendIsPicked() throws Exception {
        AppStarter starter = new AppStarter();
        GenericMainFragmentActivity activity = starter.openMain();
        // the crossmates button of the top bar loads the timelines
        CrossmatesTests.idleUntil("the timelines were not loaded", 20000, () -> FeedUtil.getCrossmatesFirstTimeLine() != null);

        // No feed has been selected, because setUp cleared the stars data, so the item must open
        // SelectFeedActivity for the first timeline, cm1.
        activity.handleNavigationMenuItemSelection(new NavigationMenuItem(NavigationMenuItem.Type.CROSSMATES));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectFeedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cm1", next.getStringExtra("timelineId"));
    }

    @Test
    public void aLinkToAnEventOfAPublicFeedOpensTheFeedsInbox() throws Exception {
        // A bare Activity hosts the call, so the started intent can be read from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // handleInternalUrlScheme returns true when it takes the URL. This URL names timeline cm1,
        // feed n1 and event n1m1.
        assertTrue(UrlSchemeUtil.handleInternalUrlScheme(host, "calletro://present?type=crossmates&timelineid=cm1&feedid=n1&eventid=n1m1"));

        Intent next = awaitStarted(host);
        assertEquals(EventsInboxActivity.class.getName(), next.getComponent().getClassName());
        // The FEED extra holds the feed as JSON, which is parsed back with Gson to check its name.
        assertEquals("Narrator", new Gson().fromJson(next.getStringExtra(EventsInboxActivity.FEED), APFeed.class).getName());
    }

    @Test
    public void aFeedsLoadFailureOpensThePrimaryInbox() throws Exception {
        // The feeds path of cm1 is rerouted to answer 500 with an empty body, so loading the feeds
        // fails.
        standIns.server.route("/stars/timelines/cm1/feeds.json", exchange -> StandInServer.send(exchange, 500, ""));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CrossmatesUrlSchemeUtil.launchCrossMates(host, "cm1", "n1m1", "n1");

        Intent next = awaitStarted(host);
        assertEquals(PrimaryInboxActivity.class.getName(), next.getComponent().getClassName());
        // Even when the load fails, entry n1m1 still reaches PrimaryInboxActivity as its ENTRY_ID.
        assertEquals("n1m1", next.getStringExtra(PrimaryInboxActivity.ENTRY_ID));
    }

    private static Intent awaitStarted(Activity host) throws Exception {
        // peekNextStartedActivity only looks and leaves the intent queued. getNextStartedActivity
        // then takes it off the queue, so the next call sees the next started activity.
        CrossmatesTests.idleUntil("no screen was opened", 20000, () -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }
}
