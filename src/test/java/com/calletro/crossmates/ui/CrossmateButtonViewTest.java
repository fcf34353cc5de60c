/*
 * Robolectric tests that start the app through AppStarter and then poll with
 * CrossmatesTests.idleUntil until the crossmates button and StarsDataService reach the expected
 * state. Before each test the stars data is cleared and StandIns is started; afterwards StandIns
 * is stopped and Glide's tag id is reset. The first test goes from a selected feed, through the
 * main screen's button, to the refresh intent that CrossmatesTests.startedRefresh reports and the
 * feeds that the service stores. The second test points the server URL at a missing path and waits
 * for the CROSSMATES_BROADCAST_OFF broker event.
 */
package com.calletro.crossmates.ui;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.crossmates.CrossmatesTests;
import com.calletro.crossmates.utils.CrossmatesFeatureController;
import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.services.StarsDataService;
import com.calletro.stars.commons.loader.StarsLoader;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandIns;
import com.calletro.msgbroker.APBrokerNotificationTypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The crossmates button of the navigation (top bar) shows itself once a crossmates timeline
 * is live and its icons are loaded, and turns to its new-events icon when new entries of the
 * user's friends arrive; the background service refreshes the feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossmateButtonViewTest {

    private Application app;
    private StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The stars data is cleared before StandIns starts, so each test begins with no stored
        // timelines, feeds or selection.
        CrossmatesTests.clearStarsData();
        standIns = StandIns.start(app);
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
        // Application.onCreate sets Glide's static view tag id again for every test, and Glide
        // accepts that only once, so the id is reset here.
        AppStarter.resetGlideTagId();
    }

    @Test
    public void theButtonShowsForALiveTimelineAndTurnsNewWhenEntriesArrive() throws Exception {
        APFeed ana = new APFeed();
        ana.setId("a1");
        // Feed a1 is stored as the selected feed of timeline cm1 before the app starts, so the
        // main screen opens with a choice already made for that timeline.
        FeedPersistentUtil.setSelectedFeed("cm1", ana);
        AppStarter starter = new AppStarter();
        GenericMainFragmentActivity activity = starter.openMain();

        final CrossmateButtonView button = find(activity.getWindow().getDecorView(), CrossmateButtonView.class);
        assertNotNull("no crossmates button in the navigation", button);
        // The button passes only when it is visible, the icons are loaded, and its drawable is the
        // very same object as the new-events selector, since == compares references.
        CrossmatesTests.idleUntil("the button did not turn to new events", 20000, () -> button.getVisibility() == View.VISIBLE
                && CrossmatesFeatureController.crossmatesIcons != null
                && button.mIcon.getDrawable() == CrossmatesFeatureController.crossmatesIcons.crossmatesNewEventsIconsSelector);
        // Once the button shows new events, the unread count stored in AppData must be the string
        // "5".
        assertEquals("5", AppData.getProperty(FeedUtil.UNREAD_MSGS));

        Intent refresh = CrossmatesTests.startedRefresh();
        assertNotNull("the background refresh was not started", refresh);
        // Robolectric does not run the service from the recorded intent, so the test builds the
        // service with that intent and delivers one start command with flags 0 and startId 1.
        Robolectric.buildService(StarsDataService.class, refresh).create().startCommand(0, 1);
        // After the refresh, timeline cm1 must hold 5 feeds and cm2 must hold 1.
        CrossmatesTests.idleUntil("the feeds were not refreshed", 20000,
                () -> FeedUtil.getFeedsData("cm1").size() == 5 && FeedUtil.getFeedsData("cm2").size() == 1);
    }

    @Test
    public void aFailedTimelinesRequestStillEndsTheRefresh() throws Exception {
        // The stars server URL now ends in "/missing/", so the timelines request made by the
        // service fails.
        AppData.setProperty(StarsLoader.STARS_SERVER_URL_KEY, standIns.server.getBaseUrl() + "/missing/");
        final AtomicBoolean ended = new AtomicBoolean();
        IAPBrokerListener listener = (eventId, data) -> ended.set(true);
        // The listener is registered before the service starts, so the broadcast cannot fire
        // before anyone is listening.
        APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.CROSSMATES_BROADCAST_OFF, listener);
        Robolectric.buildService(StarsDataService.class, new Intent(app, StarsDataService.class)).create().startCommand(0, 1);
        CrossmatesTests.idleUntil("the refresh never ended", 5000, ended::get);
        // The broker is a shared instance from getInstance, so the listener is removed to keep it
        // out of later tests.
        APMessageBroker.getInstance().removeListener(APBrokerNotificationTypes.CROSSMATES_BROADCAST_OFF, listener);
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so a matching root is returned at once.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            // Children are searched in index order, depth first. If child 0's subtree holds a
            // match, child 1 is never visited.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null is returned for a leaf that does not match, and for a group where no descendant
        // matches.
        return null;
    }
}
