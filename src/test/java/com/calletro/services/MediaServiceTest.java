/*
 * Robolectric tests of the two background audio services, with StandIns serving media URLs for
 * each test and stopped after it. In the playlist test, adding a track to the shared TrackManager
 * makes the app start MediaService intents. deliverStartedServices stands in for Android: it hands
 * each of those intents to a single MediaService instance with rising start ids and idles the main
 * looper after each one. A later force close is delivered to the same instance so that its stop
 * and notification removal can be observed. The AudioPlayerService test builds that service from
 * its launch intent and calls onHandleIntent directly.
 */
package com.calletro.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calletro.genericapp.AppStarter;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.player.audio.manager.TrackManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background audio: the playlist service plays the track manager's item with a media
 * notification (title and art) and stops on force close; the simple audio service plays a stream
 * URL.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

    private static final int NOTIFICATION_ID = 1564;

    private final Application app = RuntimeEnvironment.getApplication();
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start(app);
    }

    @After
    public void tearDown() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void thePlayingItemShowsInTheMediaNotificationUntilForceClose() throws Exception {
        // Adding the track starts a MediaService intent, and delivering it with no existing
        // service creates one; the item is PLAYING right after delivery.
        MediaItem item = item(standIns, 1);
        TrackManager.getSharedInstance().addTrack(item);
        MediaService service = deliverStartedServices(null);
        assertEquals(MediaItem.State.PLAYING, item.state);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // Polls for up to 10 s of wall time until the notification exists and has its large icon,
        // because the title is shown before the art arrives.
        long end = System.currentTimeMillis() + 10000;
        while ((notification == null || notification.getLargeIcon() == null) && System.currentTimeMillis() < end) {
            // the art loader delivers in batches on the (virtual) clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A short real sleep between virtual-clock steps gives work on other threads time to
            // finish.
            Thread.sleep(20);
            notification = shadowOf(notifications).getNotification(NOTIFICATION_ID);
        }
        assertEquals("Episode 1", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull("the art did not load", notification.getLargeIcon());

        // Force close starts another MediaService intent, and delivering it to the same instance
        // ends the item, removes the notification and makes the service stop itself.
        TrackManager.getSharedInstance().forceClose();
        deliverStartedServices(service);
        assertEquals(MediaItem.State.ENDED, item.state);
        assertNull(shadowOf(notifications).getNotification(NOTIFICATION_ID));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aPlaylistFileThatFailsToLoadEndsInError() throws Exception {
        // The item's URL names a radio.pls playlist file; its state must reach ERROR within 5 s
        // instead of staying LOADING.
        MediaItem item = new MediaItem("Radio", null, "Podcast", null, standIns.media.url("radio.pls"), null, true, true);
        TrackManager.getSharedInstance().addTrack(item);
        assertTrue("the item stayed LOADING", new AppStarter().idleUntil(() -> item.state == MediaItem.State.ERROR, 5000));
    }

    @Test
    public void theAudioServicePlaysAStreamUrl() {
        // Under Robolectric, launchService only records the start intent, so the test builds the
        // service from that intent and calls onHandleIntent on this thread.
        AudioPlayerService.launchService(app, standIns.media.url("episode.mp3"));
        Intent intent = shadowOf(app).getNextStartedService();
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class, intent).create().get();
        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AudioPlayerService.isPlaying());
        // Pauses the player, whose state is reached through static calls, so it does not keep
        // playing into later tests.
        AudioPlayerService.pausePlayer();
    }

    /** An audio item of the stand-in's podcast, with its art. */
    public static MediaItem item(StandIns standIns, int episode) {
        // The ep query parameter makes each episode's URL distinct, and art.png supplies the
        // notification's large icon.
        return new MediaItem("Episode " + episode, null, "Podcast", null, standIns.media.url("episode.mp3?ep=" + episode),
                standIns.media.url("art.png"), true, false);
    }

    /**
     * Hands the MediaService intents the app started to one MediaService, as Android does, and
     * runs the main looper; returns the service. Other services (the top bar's crossmates refresh)
     * are passed over.
     */
    public static MediaService deliverStartedServices(MediaService service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Start ids count up from 1 within each call.
        int startId = 0;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other services are taken off the queue and skipped.
            if (!MediaService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // A passed service is reused so later commands reach the instance that is already
            // playing; if no MediaService intent is queued, the argument is returned unchanged,
            // possibly null.
            if (service == null) {
                service = Robolectric.buildService(MediaService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service;
    }
}
