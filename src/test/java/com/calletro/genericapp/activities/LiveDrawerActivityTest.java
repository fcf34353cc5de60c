/*
 * Tests the live drawer opened from the "Live" menu item of an EpgApp started with true. Before
 * openDrawer, each test edits either the category stored on the StandIns server or app settings.
 * openDrawer taps Live, checks that the last started intent targets LiveDrawerActivity and builds
 * that activity from the intent. Rows are read through live_drawer_row_title and compared with
 * app.onAir titles. waitFor polls because the guides arrive after the drawer is built.
 */
package com.calletro.genericapp.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calletro.genericapp.EpgApp;
import com.calletro.genericapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/**
 * The live drawer of a multi-channel app (three channels on the stand-in), from the side
 * menu's Live item: the program on air of each channel, also when a fourth channel's guide fails; and the drawer of a channels collection
 * (live drawer flavor 2) with the programs on air and next of its two channels; a note when the
 * channel order names no channel.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDrawerActivityTest {

    private EpgApp app;

    @Before
    public void startAMultiChannelApp() throws Exception {
        app = EpgApp.start(true);
    }

    @After
    public void stopTheApp() throws Exception {
        app.stop();
    }

    @Test
    public void liveItemShowsTheProgramOnAirOfEachChannelWhenAGuideFailsLast() throws Exception {
        String category = "/v12/accounts/demo-account/broadcasters/demo-broadcaster/categories/channels.json";
        // Adds a fourth child with ui_tag 104 by replacing the closing "]}}" of the stored
        // channels category. This only works while the stored JSON ends its children array with
        // exactly those characters.
        app.standIns.server.store(category, app.standIns.server.getStored(category)
                .replace("]}}", ", {\"id\": \"channel-104\", \"name\": \"Off Air\", \"ui_tag\": \"104\"}]}}"));
        // Requests for channel 104 are answered on their own thread after 1000 ms with a 404, so
        // this failure comes after the other channels' guides.
        app.standIns.server.route("/v12/accounts/demo-account/channels/104/", exchange -> new Thread(() -> {
            try {
                Thread.sleep(1000);
                StandInServer.send(exchange, 404, "");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).start());
        LiveDrawerActivity drawer = openDrawer();
        ViewGroup now = (ViewGroup) drawer.findViewById(R.id.live_drawer_now_list);
        app.waitFor("the programs on air did not show", () -> now.getChildCount() > 0);

        // The failing channel adds no row: three rows remain, in the order 101, 102, 103.
        assertEquals(3, now.getChildCount());
        String[] channels = {"101", "102", "103"};
        for (int i = 0; i < channels.length; i++) {
            assertEquals(app.onAir(channels[i]), title(now, i));
        }
    }

    @Test
    public void liveItemTellsThatNothingIsOnWhenTheChannelOrderHasNoChannels() throws Exception {
        // An empty children array means the channel order names no channel, so the drawer shows
        // live_drawer_empty instead of rows.
        app.standIns.server.store("/v12/accounts/demo-account/broadcasters/demo-broadcaster/categories/channels.json",
                "{\"category\": {\"id\": \"channels\", \"name\": \"Channels\", \"children\": []}}");
        LiveDrawerActivity drawer = openDrawer();
        app.waitFor("the drawer did not tell that nothing is on",
                () -> drawer.findViewById(R.id.live_drawer_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void channelsCollectionDrawerShowsNowAndNextOfItsTwoChannels() throws Exception {
        // Flavor 2 with an item limit of 2 gives exactly two rows each in the now list and the
        // next list.
        app.set("live_drawer_flavor", "2");
        app.set("live_drawer_item_limit", "2");
        LiveDrawerActivity drawer = openDrawer();
        ViewGroup now = (ViewGroup) drawer.findViewById(R.id.live_drawer_now_list);
        ViewGroup next = (ViewGroup) drawer.findViewById(R.id.live_drawer_next_list);
        app.waitFor("the programs did not show", () -> now.getChildCount() > 0);

        assertEquals(2, now.getChildCount());
        assertEquals(2, next.getChildCount());
        String first = title(now, 0) + "," + title(now, 1);
        // Counts how many of the on-air titles of 101 and 102 occur among the two now rows, in
        // either order. Both must occur, so the sum is 2.
        assertEquals(2, (first.contains(app.onAir("101")) ? 1 : 0) + (first.contains(app.onAir("102")) ? 1 : 0));
    }

    private LiveDrawerActivity openDrawer() throws Exception {
        app.tapMenuItem("Live");
        Intent intent = app.lastStarted();
        assertEquals(LiveDrawerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LiveDrawerActivity.class, intent).setup().get();
    }

    private static String title(ViewGroup rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.live_drawer_row_title)).getText().toString();
    }
}
