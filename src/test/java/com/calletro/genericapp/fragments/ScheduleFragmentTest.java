/*
 * Each test gets a fresh EPG app, started in @Before and stopped in @After. The first test opens
 * day page 0, finds the ScheduleFragment in the content frame and reads its pager adapter and
 * today's list. The second passes a presentEPG URL to the URL scheme policy. It builds an activity
 * from the intent that was recorded as started, then checks that the fragment's arguments and the
 * top bar carry the title.
 */
package com.calletro.genericapp.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.calletro.app.APDynamicConfiguration;
import com.calletro.genericapp.EpgApp;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericEPGFragmentActivity;
import com.calletro.model.APProgram;
import com.calletro.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The EPG of one channel, from the side menu and from the presentEPG url scheme: seven day
 * pages, today's list on the program on air.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {

    private EpgApp app;

    @Before
    public void startTheApp() throws Exception {
        // The app is kept in a field so that @After stops this same instance.
        app = EpgApp.start(false);
    }

    @After
    public void stopTheApp() throws Exception {
        app.stop();
    }

    @Test
    public void epgItemShowsSevenDaysWithTodayOnTheProgramOnAir() throws Exception {
        ListView today = app.openEpgDay(0);

        Fragment shown = app.main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof ScheduleFragment);
        PagerAdapter days = ((ViewPager) shown.getView().findViewById(R.id.vpEpgPager)).getAdapter();
        assertEquals(7, days.getCount());
        assertEquals("Today", days.getPageTitle(0));
        // -1 means no row is on air. The loop keeps the index of the last on-air row, so if rows 3
        // and 4 are both on air, onAir ends at 4.
        int onAir = -1;
        for (int i = 0; i < today.getCount(); i++) {
            onAir = DateUtil.getProgramState((APProgram) today.getItemAtPosition(i)) == DateUtil.ProgramState.ON_AIR ? i : onAir;
        }
        assertTrue("no program on air today", onAir >= 0);
        // The on-air row must lie between the first and last visible positions, which means the
        // list was scrolled to it. A row that is on air but scrolled off screen fails here.
        assertTrue("today's list does not show the program on air",
                today.getFirstVisiblePosition() <= onAir && onAir <= today.getLastVisiblePosition());
    }

    @Test
    public void presentEpgSchemeOpensTheChannelEpgWithItsTitle() throws Exception {
        assertTrue(APDynamicConfiguration.getUrlSchemePolicy().handleSpecialScheme(app.main, "calletro://presentEPG?title=Guide"));

        // The scheme handler's effect is read back as the next activity that Robolectric recorded
        // as started from the application.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GenericEPGFragmentActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is not launched by itself, so the activity is built from it by hand
        // and its extras reach the fragment.
        GenericEPGFragmentActivity epg = Robolectric.buildActivity(GenericEPGFragmentActivity.class, intent).setup().get();
        // Lets 200 ms of queued work run, so the fragment is attached before it is looked up.
        app.starter.idleFor(200);
        Fragment shown = epg.getSupportFragmentManager().findFragmentById(R.id.generic_set_fragment_frame);
        assertTrue(shown instanceof ScheduleFragment);
        assertEquals("Guide", shown.getArguments().getString(GenericEPGFragmentActivity.TITLE_ARGUMENT));
        // The channel id is not in the URL, which carries only the title.
        assertEquals("ch1", shown.getArguments().getString("argument_channel_id"));
        assertNotNull("the top bar does not show the title", EpgApp.findText(epg.getWindow().getDecorView(), "Guide"));
    }
}
