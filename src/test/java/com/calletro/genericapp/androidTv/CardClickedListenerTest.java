/*
 * Tests clicking a VOD card on the TV browse screen. Setup resets the root manager, starts
 * StandIns and runs startTv. Teardown stops StandIns and resets both the Glide tag id and the root
 * manager. clickCard finds a card by title, checks that the intent it started carries an item
 * without a stream url, and returns an ActivityController so a test can pause and resume the video
 * screen. The playback tests register media info for the stream url and collect every created
 * ShadowMediaPlayer through a create listener so they can read its state.
 */
package com.calletro.genericapp.androidTv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.androidTv.media.TvVideoActivity;
import com.calletro.genericapp.androidTv.views.ZappBuilderCardView;
import com.calletro.model.APVodItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

import static com.calletro.genericapp.androidTv.TvMainActivityTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A click on a card of a VOD item opens TvVideoActivity through the TV's default player;
 * it resolves the item's stream through PlayerLoader and plays it with the platform player, and
 * an item the server cannot give shows the media error dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class CardClickedListenerTest {

    private StandIns standIns;
    private AppStarter starter;
    private TvMainActivity main;

    @Before
    public void startTv() throws Exception {
        AppStarter.resetRootManager();
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        starter = new AppStarter();
        main = TvMainActivityTest.startTv(starter);
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
        AppStarter.resetRootManager();
    }

    @Test
    public void playerCardPlaysTheResolvedStreamWithThePlatformPlayer() throws Exception {
        String stream = standIns.server.getBaseUrl() + "/streams/tv-m1.mp4";
        // MediaInfo takes a duration of 60000 ms and a preparation delay of 0. The shadow player
        // needs info registered for a data source before it can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Activity video = clickCard("Harbour Lights").get();
        // Polls for up to 10 s until the first created player reaches STARTED.
        assertTrue("the stream does not play", starter.idleUntil(() -> !players.isEmpty()
                && players.get(0).getState() == ShadowMediaPlayer.State.STARTED, 10000));
        assertEquals(DataSource.toDataSource(stream), players.get(0).getDataSource());
        assertTrue(video.getFragmentManager().findFragmentByTag("VideoConsumptionFragment") != null);
        // Exactly one play event is logged, and no pause event.
        assertEquals("[TIMED_EVENT Play Item]", playerEvents().toString());
    }

    @Test
    public void aStreamPreparedWhileTheScreenIsAwayPlaysOnlyOnceItIsBack() throws Exception {
        String stream = standIns.server.getBaseUrl() + "/streams/tv-m1.mp4";
        // The 1000 ms preparation delay keeps the player PREPARING right after setup, so the
        // screen can be paused before preparation ends.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 1000));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        ActivityController<TvVideoActivity> video = clickCard("Harbour Lights");
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
        video.pause();
        // Advancing the main looper by 2 s passes the 1 s delay. The player is PREPARED, but it
        // must not start while the screen is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.PREPARED, players.get(0).getState());

        // Resuming starts the already prepared player, and the play event is still logged only
        // once.
        video.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals("[TIMED_EVENT Play Item]", playerEvents().toString());
    }

    /** The play and pause events the analytics were sent. */
    private static List<String> playerEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsAgentUtil")) {
            if (item.msg.contains(" Play Item") || item.msg.contains(" Pause Item")) {
                // Keeps the message up to and including " Item": indexOf(" Item") + 5 ends just
                // after "Item". For example, "TIMED_EVENT Play Item x" becomes "TIMED_EVENT Play
                // Item".
                events.add(item.msg.substring(0, item.msg.indexOf(" Item") + 5));
            }
        }
        return events;
    }

    @Test
    public void itemTheServerCannotGiveShowsTheMediaErrorDialog() throws Exception {
        Activity video = clickCard("Lost Reel").get();
        // The server cannot give the "Lost Reel" item, so the test waits up to 10 s for an
        // AlertDialog.
        assertTrue(starter.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This video cannot be played.", shadowOf(dialog).getMessage().toString());
        // When the item fails, no VideoConsumptionFragment is added.
        assertNull(video.getFragmentManager().findFragmentByTag("VideoConsumptionFragment"));

        // The positive button of the error dialog finishes the video screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        starter.idleFor(100);
        assertTrue(video.isFinishing());
    }

    /** Clicks the card with the title on the browse screen; returns the video screen it opens. */
    private ActivityController<TvVideoActivity> clickCard(String title) throws InterruptedException {
        View card = findText(main.getWindow().getDecorView(), title);
        assertNotNull(card);
        // findText returns the TextView of the title, so this climbs its parents until it reaches
        // the enclosing card view that handles clicks.
        while (!(card instanceof ZappBuilderCardView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        starter.idleFor(100);
        // The last intent the starter recorded is the one the click started.
        Intent intent = starter.started.get(starter.started.size() - 1);
        assertEquals(TvVideoActivity.class.getName(), intent.getComponent().getClassName());
        // the card's item has no stream yet: the video screen loads it
        assertNull(((APVodItem) intent.getSerializableExtra(TvVideoActivity.PLAYABLE_ITEM_KEY)).getStream_url());
        return Robolectric.buildActivity(TvVideoActivity.class, intent).setup();
    }
}
