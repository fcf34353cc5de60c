package com.calletro.notificationcenter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.crossmates.CrossmatesTests;
import com.calletro.crossmates.activities.PrimaryInboxActivity;
import com.calletro.crossmates.ui.CrossmateButtonViewTest;
import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.services.StarsDataService;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.utils.FeedPersistentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification center button of the top bar counts the new events of the crossmates
 * timelines as the background service finds them; with two timelines it opens the notification
 * center, which lists them with their counts, and a tap on one opens its crossmates and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {

    private Application app;
    private StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CrossmatesTests.clearStarsData();
        standIns = StandIns.start(app);
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void theCenterListsTheTimelinesWithTheirNewEventsAndATapOpensCrossmates() throws Exception {
        // Gus of the second timeline is the user's friend; the narrator's welcome was read
        APFeed gus = new APFeed();
        // Stored before the main screen opens, so the refresh and the center find this state
        // already in place.
        gus.setId("g1");
        FeedPersistentUtil.setSelectedFeed("cm2", gus);
        FeedPersistentUtil.setWelcomeMsgRead("n1", true);
        AppStarter starter = new AppStarter();
        GenericMainFragmentActivity activity = starter.openMain();
        final NotificationCenterButton button = CrossmateButtonViewTest.find(activity.getWindow().getDecorView(), NotificationCenterButton.class);
        assertNotNull("no notification center button in the top bar", button);

        // The main screen only requests the refresh; the test must run the service itself from
        // that intent.
        Intent refresh = CrossmatesTests.startedRefresh();
        assertNotNull("the background refresh was not started", refresh);
        // create then startCommand runs the service once, with start id 1.
        Robolectric.buildService(StarsDataService.class, refresh).create().startCommand(0, 1);
        // Polled for up to 20 s, because the icon changes only after the service's results reach
        // the button.
        CrossmatesTests.idleUntil("the button shows no new events", 20000,
                () -> shadowOf(button.iconView.getDrawable()).getCreatedFromResId() == R.drawable.crossmates_icon_notification);
        button.performClick();
        // The click only records an intent, which the test then checks and uses to build the
        // center.
        Intent center = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationCenterActivity.class.getName(), center.getComponent().getClassName());

        NotificationCenterActivity centerActivity = Robolectric.buildActivity(NotificationCenterActivity.class, center).setup().get();
        ListView list = (ListView) centerActivity.findViewById(R.id.listView);
        // Three rows for the two timelines; rows 1 and 2 carry the timelines and row 0 is not
        // checked here.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Crossmates", row(list, 1, R.id.timeline_text_view));
        // The Crossmates row shows Join rather than a number, while After Hours shows 3 new
        // events.
        assertEquals("Join", row(list, 1, R.id.events_num_textview));
        assertEquals("After Hours", row(list, 2, R.id.timeline_text_view));
        assertEquals("3", row(list, 2, R.id.events_num_textview));

        // Clicking position 2 must open crossmates on the After Hours timeline, cm2, and finish
        // the center.
        list.performItemClick(null, 2, 0);
        Intent crossmates = shadowOf(centerActivity).getNextStartedActivity();
        assertEquals(PrimaryInboxActivity.class.getName(), crossmates.getComponent().getClassName());
        assertEquals("cm2", crossmates.getStringExtra(PrimaryInboxActivity.TIMELINE_ID_KEY));
        assertTrue(centerActivity.isFinishing());
    }

    @Test
    public void aTapOnTheButtonBeforeAnyTimelineIsKnownOpensNothing() {
        // A bare activity with no main screen and no refresh, so the button knows no timeline to
        // open.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        NotificationCenterButton button = new NotificationCenterButton(controller.get());
        controller.get().setContentView(button);
        // Idled so that anything the button posts when attached runs before the click.
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Destroying the controller tears down the bare activity before the next test.
        controller.destroy();
    }

    private static String row(ListView list, int position, int textId) {
        // Each row view is built fresh from the adapter, not taken from the laid-out list.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }
}
