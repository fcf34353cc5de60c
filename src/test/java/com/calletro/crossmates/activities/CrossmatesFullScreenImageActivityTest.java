package com.calletro.crossmates.activities;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calletro.crossmates.CrossmatesTests;
import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.R;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.AppData;
import com.calletro.util.ui.APVideoViewWrapper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media of the entries: an image opens the full-screen pager of the feed's images at it,
 * a video plays in the crossmates player with its controls, and the first visit shows the
 * tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossmatesFullScreenImageActivityTest {

    private Application app;
    private StandIns standIns;

    /**
     * Befriending reads the feeds that refreshStars keeps, and the refresh runs after loadAccount
     * has registered the device, so these steps need this order.
     */
    @Before
    public void befriendAna() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CrossmatesTests.clearStarsData();
        standIns = StandIns.start(app);
        CrossmatesTests.loadAccount();
        CrossmatesTests.refreshStars("cm1");
        CrossmatesTests.befriend("cm1", "a1");
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void theSecondImageOpensThePagerOfTheThreeImagesAtIt() throws Exception {
        // Feed a1 lists five entries and the one at position 2 carries an image.
        EventsInboxActivity inbox = openInbox("a1", 5);
        Intent pagerIntent = clickPreview(inbox, 2);
        assertEquals(CrossmatesFullScreenImageActivity.class.getName(), pagerIntent.getComponent().getClassName());

        CrossmatesFullScreenImageActivity images = Robolectric.buildActivity(CrossmatesFullScreenImageActivity.class, pagerIntent).setup().get();
        ViewPager pager = (ViewPager) images.findViewById(R.id.galleryPager);
        // The pager counts the feed's three images and opens at index 1, which the position label
        // shows one-based as "2".
        assertEquals("3", ((TextView) images.findViewById(R.id.total_num_of_images)).getText().toString());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", ((TextView) images.findViewById(R.id.current_position_number)).getText().toString());
    }

    @Test
    public void aVideoPlaysInTheCrossmatesPlayerWithItsControls() throws Exception {
        // Feed n1 lists two entries; the one at position 0 carries a video.
        EventsInboxActivity inbox = openInbox("n1", 2);
        Intent playerIntent = clickPreview(inbox, 0);
        assertEquals(CrossmatesVideoPlayer.class.getName(), playerIntent.getComponent().getClassName());

        CrossmatesVideoPlayer player = Robolectric.buildActivity(CrossmatesVideoPlayer.class, playerIntent).setup().get();
        // The wrapper holds the VideoView as its first child.
        VideoView video = (VideoView) ((APVideoViewWrapper) player.findViewById(R.id.video_view)).getChildAt(0);
        assertEquals(standIns.server.getBaseUrl() + "/stars/videos/trailer.mp4", shadowOf(video).getVideoURIString());
        // Calling the prepared listener by hand plays the player becoming ready; only then must
        // the video play and the controls and share strip show.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.media_controller).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.share_strip).getVisibility());
    }

    @Test
    public void theVideoAndTheImagesOpenWithNoFriendChosen() throws Exception {
        Intent playerIntent = clickPreview(openInbox("n1", 2), 0);
        Intent pagerIntent = clickPreview(openInbox("a1", 5), 2);
        // Both intents are taken first, then the kept friend is replaced by an empty feed, so the
        // screens are built with no friend chosen; the test holds if neither fails and the pager
        // still counts three images.
        FeedPersistentUtil.setSelectedFeed("cm1", new APFeed());

        Robolectric.buildActivity(CrossmatesVideoPlayer.class, playerIntent).setup();
        CrossmatesFullScreenImageActivity images = Robolectric.buildActivity(CrossmatesFullScreenImageActivity.class, pagerIntent).setup().get();
        assertEquals("3", ((TextView) images.findViewById(R.id.total_num_of_images)).getText().toString());
    }

    @Test
    public void theFirstVisitShowsTheFourPageTutorial() throws Exception {
        // The flag is set before the selection screen is built, which is when it decides to open
        // the tutorial.
        AppData.setProperty("isUsingCrossmatesTutorial", "true");
        SelectFeedActivity select = Robolectric.buildActivity(SelectFeedActivity.class,
                new Intent(app, SelectFeedActivity.class).putExtra("timelineId", "cm1")).setup().get();
        // The tutorial is started after set-up, so the looper is run until the selection screen
        // has started something.
        CrossmatesTests.idleUntil("the tutorial was not opened", 20000, () -> shadowOf(select).peekNextStartedActivity() != null);

        CrossmatesTutorialActivity tutorial = Robolectric.buildActivity(CrossmatesTutorialActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        assertEquals(4, ((ViewPager) tutorial.findViewById(R.id.tutorial_pager)).getAdapter().getCount());
    }

    /**
     * The feed goes in as Gson JSON under FEED with its timeline under timeline_id_key; the wait
     * runs up to 20 s until the adapter exists and holds exactly the given count.
     */
    private EventsInboxActivity openInbox(String feedId, final int entries) throws Exception {
        EventsInboxActivity inbox = Robolectric.buildActivity(EventsInboxActivity.class, new Intent(app, EventsInboxActivity.class)
                .putExtra(EventsInboxActivity.FEED, new Gson().toJson(FeedUtil.getFeedById("cm1", feedId)))
                .putExtra("timeline_id_key", "cm1")).setup().get();
        final ListView events = (ListView) inbox.findViewById(R.id.events_list);
        CrossmatesTests.idleUntil("the entries were not listed", 20000, () -> events.getAdapter() != null && events.getAdapter().getCount() == entries);
        return inbox;
    }

    /** Clicks the preview image of the entry once its thumbnail is shown; returns the screen opened. */
    private static Intent clickPreview(EventsInboxActivity inbox, int position) throws Exception {
        ListView events = (ListView) inbox.findViewById(R.id.events_list);
        // getView builds a fresh row for the position, which is not attached to the list, and its
        // preview is used for the click.
        final View preview = events.getAdapter().getView(position, null, events).findViewById(R.id.previewImage);
        // The preview only gets its click listener once its thumbnail is shown, so clicking
        // earlier would start nothing.
        CrossmatesTests.idleUntil("the thumbnail was not shown", 20000, preview::hasOnClickListeners);
        preview.performClick();
        // Null if the click started no screen.
        return shadowOf(inbox).getNextStartedActivity();
    }
}
