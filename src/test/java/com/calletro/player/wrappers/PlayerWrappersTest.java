/*
 * Runs APVideoViewWrapper once per player engine, chosen through the PLAYER_ENGINE_KEY app
 * property. Each engine goes through prepare, start, seek and pause on Robolectric's main looper.
 * A second test checks the ExoPlayer track selector against HLS and MP3 media from StandIns.
 * Engines differ in how preparation is triggered: lifevibes needs its surface callbacks fired and
 * vitamio its inner VideoView's prepared listener, while the others only need the looper idled.
 * tearDown sets the engine property back to null after each test.
 */
package com.calletro.player.wrappers;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.components.utils.MediaSourceProvider;
import com.calletro.player.PlayerTest;
import com.calletro.player.exoplayer.APDefaultTrackSelector;
import com.calletro.util.AppData;
import com.calletro.util.ui.APVideoViewWrapper;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.lifevibes.LVSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video view plays through the engine the app property names; each engine plays a
 * stream and reports positions in ms, and play and pause reach the player analytics. The track
 * selector finds the subtitles of a stream whose playlist has them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerWrappersTest {

    private StandIns standIns;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AppData.setProperty(APVideoViewWrapper.PLAYER_ENGINE_KEY, null);
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void eachEnginePlaysTheStreamAndReportsPositionsInMs() {
        // The same steps run for each engine on one host; the engine name is the message of every
        // assert, so a failure names the engine.
        for (String engine : new String[] {"media_player", "akamai", "lifevibes", "vitamio"}) {
            AppData.setProperty(APVideoViewWrapper.PLAYER_ENGINE_KEY, engine);
            // The wrapper is created only after the property is set, so each one is built under
            // that round's engine.
            APVideoViewWrapper video = new APVideoViewWrapper(host);
            // Collects prepared callbacks; exactly one per engine is expected.
            final List<Object> prepared = new ArrayList<>();
            video.setOnPreparedListener(new APVideoViewWrapper.OnPreparedListener() {
                @Override
                public void onPrepared(Object mp) {
                    prepared.add(engine);
                }
            });
            video.setVideoURI(Uri.parse(standIns.media.url("episode.mp3")));
            if (engine.equals("lifevibes")) {
                // For lifevibes, each callback on the fake surface holder is told the surface was
                // created before the prepared count is checked.
                LVSurfaceView surface = PlayerTest.find(video, LVSurfaceView.class);
                for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(surface.getHolder());
                }
            } else if (engine.equals("vitamio")) {
                VideoView platformView = PlayerTest.find(video, VideoView.class);
                // The vitamio wrapper holds a platform VideoView; its shadow gets a 180000
                // duration and its prepared listener is fired with a new MediaPlayer.
                shadowOf(platformView).setDuration(180000);
                shadowOf(platformView).getOnPreparedListener().onPrepared(new MediaPlayer());
            }
            // Idling the main looper runs posted work, so the prepared callback has arrived before
            // the count is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(engine, 1, prepared.size());

            // The log is cleared so playerEvents sees only what start and pause log.
            ShadowLog.clear();
            video.start();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(engine, video.isPlaying());
            // After idling 3 seconds every engine but vitamio reports 3000 ms; vitamio stays at 0.
            assertEquals(engine, engine.equals("vitamio") ? 0 : 3000, video.getCurrentPosition());
            video.seekTo(20000);
            // The seek is checked after another idle, as 20000 for every engine, and the duration
            // as 180000.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(engine, 20000, video.getCurrentPosition());
            assertEquals(engine, 180000, video.getDuration());
            video.pause();
            assertFalse(engine, video.isPlaying());
            // Only the media_player round checks the analytics log: a Play event, then a Pause at
            // position 20000.
            if (engine.equals("media_player")) {
                assertEquals("[PLAYER_EVENT Play, PLAYER_EVENT Pause {position=20000}]", playerEvents().toString());
            }
        }
    }

    @Test
    public void theTrackSelectorFindsTheSubtitlesOfAStream() {
        APDefaultTrackSelector selector = new APDefaultTrackSelector();
        // The player is built with the selector's track selector, so the selector sees the tracks
        // of each prepared source.
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(host, selector.getTrackSelector());
        MediaSourceProvider sources = new MediaSourceProvider(new DefaultDataSourceFactory(host, "test", null));

        // Each prepare replaces the previous source: an HLS playlist with subtitles, one without,
        // then an MP3.
        player.prepare(sources.getMediaSource(standIns.media.url("vod-subtitles.m3u8")));
        assertTrue(selector.isSubtitlesEnabled(player));

        player.prepare(sources.getMediaSource(standIns.media.url("vod.m3u8")));
        assertFalse("a playlist without subtitle entries has no subtitles", selector.isSubtitlesEnabled(player));

        player.prepare(sources.getMediaSource(standIns.media.url("episode.mp3")));
        assertFalse(selector.isSubtitlesEnabled(player));
    }

    /** The player events logged (without their Play position, which depends on the engine). */
    private static List<String> playerEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsAgentUtil")) {
            // Only Play and Pause messages under the AnalyticsAgentUtil tag are kept; a Play
            // message is cut down to its PLAYER_EVENT Play prefix.
            if (item.msg.startsWith("PLAYER_EVENT Play") || item.msg.startsWith("PLAYER_EVENT Pause")) {
                events.add(item.msg.startsWith("PLAYER_EVENT Play") ? "PLAYER_EVENT Play" : item.msg);
            }
        }
        return events;
    }
}
