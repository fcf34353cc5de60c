/*
 * Robolectric tests of the TV Guide of an app started in multi-channel mode through EpgApp, one
 * for each layout: the phone list, the tablet channel column with its schedule fragment, and the
 * older tablet grid chosen by the useOldMultiChannelEpg setting. Each test starts the app, taps
 * the menu item and finds the screen in content_frame with shown(). Since rows fill in after
 * loading, each test then waits with app.waitFor until a condition on the rows holds before
 * asserting. CHANNELS gives the three ids in the order the rows are expected.
 */
package com.calletro.genericapp.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.genericapp.EpgApp;
import com.calletro.genericapp.R;
import com.calletro.genericapp.adapters.NewTabletMultiChannelListAdapter;
import com.calletro.genericapp.views.ScheduleListItem;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The EPG of a multi-channel app (three channels on the stand-in): the now/next channel list on
 * a phone, the channel column with the selected channel's schedule on a tablet, and the older
 * tablet grid whose rows and hour bar scroll together.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiChannelEpgTest {

    /**
     * Row i of each list is expected to show channel CHANNELS[i].
     */
    private static final String[] CHANNELS = {"101", "102", "103"};

    private EpgApp app;

    @Before
    public void startAMultiChannelApp() throws Exception {
        app = EpgApp.start(true);
        // Checks the premise first, so a wrong app mode fails here rather than as an unexplained
        // fragment type later.
        assertTrue(AppData.getBooleanProperty("isMultiChannel"));
    }

    @After
    public void stopTheApp() throws Exception {
        app.stop();
    }

    @Test
    public void phoneEpgListsEachChannelWithTheProgramOnAir() throws Exception {
        app.tapMenuItem("TV Guide");
        assertTrue(shown() instanceof ChannelListFragment);

        final ListView rows = (ListView) shown().getView().findViewById(R.id.channel_list);
        // Only the last row's status text is awaited, along with the row count, before all three
        // rows are checked.
        app.waitFor("the channels' programs did not show", () -> rows.getChildCount() == 3
                && text(rows.getChildAt(2), R.id.tvChannelRowStatus).length() > 0);
        for (int i = 0; i < CHANNELS.length; i++) {
            assertEquals("Now on", text(rows.getChildAt(i), R.id.tvChannelRowStatus));
            // app.onAir gives the title expected on air now for that channel.
            assertEquals(app.onAir(CHANNELS[i]), text(rows.getChildAt(i), R.id.tvChannelRowTitle));
        }
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletEpgShowsTheScheduleOfTheChannelPicked() throws Exception {
        app.tapMenuItem("TV Guide");
        assertTrue(shown() instanceof NewTabletMultiChannelFragment);

        final ListView channels = (ListView) app.main.findViewById(R.id.channel_list);
        // The adapter is set only once the channels load, so its presence is the ready signal.
        app.waitFor("the channels did not load", () -> channels.getAdapter() != null);
        assertEquals(3, channels.getAdapter().getCount());
        app.starter.idleFor(200);
        // Before any tap the schedule shows the first channel, 101, read from its fragment
        // arguments.
        assertEquals("101", scheduleShown().getArguments().getString("argument_channel_id"));

        // Clicks position 1 with no view; that position must select channel 102.
        channels.performItemClick(null, 1, 0);
        app.starter.idleFor(200);
        // The adapter's selected index must move to 1 along with the schedule.
        assertEquals(1, ((NewTabletMultiChannelListAdapter) channels.getAdapter()).getSelectedIndex());
        assertEquals("102", scheduleShown().getArguments().getString("argument_channel_id"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletGridRowsAndHourBarScrollTogether() throws Exception {
        // Set before the menu tap, since the tap is what opens the guide's fragment.
        app.set("useOldMultiChannelEpg", "true");
        app.tapMenuItem("TV Guide");
        assertTrue(shown() instanceof MultiChannelTabletFragment);

        final ListView rows = (ListView) shown().getView().findViewById(R.id.channel_rows);
        app.waitFor("the rows' programs did not show", () -> rows.getChildCount() == 3
                && programsIn(rows.getChildAt(0)) > 0 && programsIn(rows.getChildAt(2)) > 0);

        ScheduleListItem first = row(rows, 0);
        // Moves 700 pixels away in the direction that stays in range: from 1200 it goes to 500,
        // from 300 it goes to 1000, so the new x always differs from the old one.
        int x = first.getScrollX() > 1000 ? first.getScrollX() - 700 : first.getScrollX() + 700;
        first.scrollTo(x, 0);
        app.starter.idleFor(100);
        // Rows 1 and 2 and the hour bar must follow the first row to exactly the same x.
        assertEquals(x, row(rows, 1).getScrollX());
        assertEquals(x, row(rows, 2).getScrollX());
        assertEquals(x, shown().getView().findViewById(R.id.epg_time_bar).getScrollX());
    }

    private Fragment shown() {
        // The guide's fragment is looked up in content_frame, the container the menu fills with
        // the selected screen.
        return app.main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ScheduleFragment scheduleShown() {
        // On the tablet layout the schedule sits in content_epg; the cast fails if another
        // fragment is there.
        return (ScheduleFragment) app.main.getSupportFragmentManager().findFragmentById(R.id.content_epg);
    }

    private static ScheduleListItem row(ListView rows, int i) {
        return (ScheduleListItem) rows.getChildAt(i).findViewById(R.id.hsvListItem);
    }

    private static int programsIn(View row) {
        // The first child of the hsvListItem view is the container that holds the row's program
        // views.
        return ((android.view.ViewGroup) ((ScheduleListItem) row.findViewById(R.id.hsvListItem)).getChildAt(0)).getChildCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
