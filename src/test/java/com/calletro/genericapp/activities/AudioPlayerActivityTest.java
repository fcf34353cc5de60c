package com.calletro.genericapp.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.R;
import com.calletro.player.PlayerTest;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.player.audio.manager.TrackManager;
import com.calletro.services.MediaServiceTest;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio player screen plays its item and closes at the item's end; the playlist
 * screens list an audio feed and play the entry selected (phone: in the player screen; tablet:
 * in the player beside the list).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    /**
     * Started activities are read back from this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandIns standIns;
    private String feedUrl;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start(app);
        feedUrl = standIns.server.getBaseUrl() + "/audio/podcast.json";
        AppData.setAPAccount(PlayerTest.account("{}"));
    }

    @After
    public void tearDown() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void theItemBecomesCurrentAndPlaysAndTheScreenClosesAtItsEnd() {
        MediaItem item = MediaServiceTest.item(standIns, 1);
        AudioPlayerActivity.launchActivity(app, item);
        // launchActivity only records an intent; the screen exists once it is built from the next
        // started intent.
        Activity screen = Robolectric.buildActivity(AudioPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Playback of the item is checked only after the started services have been delivered.
        MediaServiceTest.deliverStartedServices(null);

        assertEquals("Episode 1", TrackManager.getSharedInstance().getCurrentMediaItem().getTitle());
        assertEquals(MediaItem.State.PLAYING, TrackManager.getSharedInstance().getCurrentMediaItem().state);

        // Moving the main looper's clock on by 181 seconds runs every task due in that time, long
        // enough here for the item to end and the screen to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertTrue("the player screen stayed open", screen.isFinishing());
    }

    @Test
    public void thePhonePlaylistListsTheFourEntriesAndOpensTheSelectedOne() throws Exception {
        // The playlist is launched from a plain activity that only serves as its host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AudioPlaylistActivity.launchActivity(host, feedUrl);
        Activity screen = Robolectric.buildActivity(AudioPlaylistActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = loadedList(screen);

        // Position 1 is the second row, so the player intent must carry the second entry, "Episode
        // 2".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Episode 2", ((MediaItem) player.getParcelableExtra(AudioPlayerActivity.EXTRA_MEDIA_ITEM)).getTitle());
    }

    @Test
    public void theTabletPlaylistPlaysTheSelectedEntryBesideTheList() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AudioPlaylistContainerActivity.launchActivity(host, feedUrl);
        Activity screen = Robolectric.buildActivity(AudioPlaylistContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = loadedList(screen);

        // On the tablet the click starts no new screen; after the services are delivered the third
        // entry plays in place.
        list.performItemClick(list.getChildAt(2), 2, 2);
        MediaServiceTest.deliverStartedServices(null);
        assertEquals("Episode 3", TrackManager.getSharedInstance().getCurrentMediaItem().getTitle());
        assertEquals(MediaItem.State.PLAYING, TrackManager.getSharedInstance().getCurrentMediaItem().state);
    }

    /** The screen's playlist once the feed loaded from the stand-in server. */
    private static ListView loadedList(Activity screen) throws InterruptedException {
        // The feed loads off the main thread: each pass runs what the main looper has queued and
        // sleeps 20 ms, for at most 10 s.
        ListView list = (ListView) screen.findViewById(R.id.audio_playlist_list);
        long end = System.currentTimeMillis() + 10000;
        while (list.getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(4, list.getCount());
        // Measuring unbounded and laying out at 480 by 800 creates the row views, so getChildAt
        // returns rows that can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }
}
