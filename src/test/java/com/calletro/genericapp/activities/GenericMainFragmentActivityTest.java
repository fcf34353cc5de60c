/*
 * Robolectric tests that drive the main fragment activity through its navigation handler and its
 * key dispatch, then check which fragment sits in content_frame and which key handlers were asked.
 * Each test starts StandIns on the Robolectric application, opens the main activity through
 * AppStarter and idles 200 ms before acting. Teardown stops StandIns and resets AppStarter's Glide
 * tag id so the next test sets up from the same state. The select helper idles after every
 * selection, so fragment transactions posted by the activity have run before contentFragment reads
 * the fragment manager.
 */
package com.calletro.genericapp.activities;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.R;
import com.calletro.genericapp.fragments.GenericSettingsPreferenceFragment;
import com.calletro.genericapp.fragments.ScheduleFragment;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.views.KeyEventListener;
import com.calletro.util.AppData;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The main screen puts the screen of each navigation item into content_frame and routes key
 * events to the handlers its fragments register.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericMainFragmentActivityTest {

    private StandIns standIns;
    private AppStarter starter;
    private GenericMainFragmentActivity activity;

    @Before
    public void startTheApp() throws Exception {
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        starter = new AppStarter();
        activity = starter.openMain();
        starter.idleFor(200);
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
        // Resets the Glide tag id kept by AppStarter, so the next test's openMain starts from it
        // again.
        AppStarter.resetGlideTagId();
    }

    @Test
    public void navigationPutsTheScreenOfTheItemInContentFrame() throws Exception {
        select(NavigationMenuItem.Type.EPG);
        assertTrue(contentFragment() instanceof ScheduleFragment);
        // The EPG schedule receives its channel through the argument_channel_id argument, and for
        // this account that is "ch1".
        assertEquals("ch1", contentFragment().getArguments().getString("argument_channel_id"));

        select(NavigationMenuItem.Type.SETTINGS);
        assertTrue(contentFragment() instanceof GenericSettingsPreferenceFragment);

        // Clearing the log first means the check below sees only what was logged from the HOME
        // selection on.
        ShadowLog.clear();
        select(NavigationMenuItem.Type.HOME);
        assertTrue(contentFragment() instanceof GenericSetBaseFragment);
        boolean homeViewed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsAgentUtil")) {
            // The |= keeps homeViewed true once any AnalyticsAgentUtil message matches, so the
            // position of the event among the logs does not matter.
            homeViewed |= item.msg.equals("EVENT Home Screen: Viewed");
        }
        assertTrue("'Home Screen: Viewed' was not logged", homeViewed);
    }

    @Test
    public void epgOfAnAccountWithoutChannelsOpensItsSchedule() throws Exception {
        // Empties the channel list of the account held by AppData in place, so EPG must still open
        // a ScheduleFragment when there is no channel to hand it.
        AppData.getAPAccount().getChannels().clear();
        select(NavigationMenuItem.Type.EPG);
        assertTrue(contentFragment() instanceof ScheduleFragment);
    }

    @Test
    public void keysGoToTheFirstVisibleHandlerThatTakesThem() {
        // The handlers are registered in the order dispatch should try them. "hidden" is not
        // visible and is skipped. "passes" is asked but returns false, so dispatch goes on.
        // "takes" returns true, so dispatch stops, and "last" is never asked. That gives "[passes,
        // takes]".
        List<String> calls = new ArrayList<>();
        activity.addKeyEventHandler(handler("hidden", false, true, calls));
        activity.addKeyEventHandler(handler("passes", true, false, calls));
        activity.addKeyEventHandler(handler("takes", true, true, calls));
        activity.addKeyEventHandler(handler("last", true, true, calls));

        // dispatchKeyEvent returns true here because a handler took the key.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertEquals("[passes, takes]", calls.toString());
    }

    private void select(NavigationMenuItem.Type type) throws InterruptedException {
        activity.handleNavigationMenuItemSelection(new NavigationMenuItem(type));
        starter.idleFor(200);
    }

    private Fragment contentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Builds a listener with fixed visibility and result that appends its name to calls on each
     * onKey. The assert in onKey requires the activity to pass the listener's own getView() as the
     * v argument.
     */
    private KeyEventListener handler(final String name, final boolean visible, final boolean takes, final List<String> calls) {
        final View view = new View(activity);
        return new KeyEventListener() {
            @Override
            public boolean isVisible() {
                return visible;
            }

            @Override
            public View getView() {
                return view;
            }

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                assertTrue(v == view);
                calls.add(name);
                return takes;
            }
        };
    }
}
