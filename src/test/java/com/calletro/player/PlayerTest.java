/*
 * Drives PlayersManager with a host Activity along three routes. The built-in Player activity
 * plays a VOD stream from its saved resume position under a web overlay. A configured player
 * plug-in takes over createPlayer, so no activity starts. Analytics plug-ins receive the stream's
 * life-cycle events. setUp starts StandIns, sets an account and initialises PlayersManager before
 * building the host, and tearDown empties the plug-in list. The static helpers build accounts, VOD
 * items, plug-in lists and view lookups, and the other player tests call them too.
 */
package com.calletro.player;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.calletro.analytics.PlayerAnalyticsAgent;
import com.calletro.genericapp.AppStarter;
import com.calletro.model.APAccount;
import com.calletro.model.APVodItem;
import com.calletro.player.defaultplayer.DefaultPlayerWrapper;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.util.AppData;
import com.calletro.util.serialization.SerializationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PlayersManager plays a playable full screen: the built-in player plays its stream (from the
 * position saved for it, under its web overlay) unless a player plug-in is configured. The player
 * tells the player analytics plug-ins when streaming starts and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Started activities are read from this application's shadow, where the full-screen player's
     * intent is recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandIns standIns;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // The media and overlay URLs come from standIns.media and standIns.server, so StandIns
        // must start before any URL is built.
        standIns = StandIns.start(app);
        AppData.setAPAccount(account("{}"));
        // PlayersManager is initialised here, before any createPlayer call in the tests.
        PlayersManager.init(PluginManager.getInstance());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Emptying the shared plug-in list keeps a player or analytics plug-in set by one test out
        // of the next.
        PluginManager.getInstance().setPlugins(Collections.<Plugin>emptyList());
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void fullScreenPlaysTheStreamFromTheSavedPositionUnderTheWebOverlay() {
        String overlayUrl = standIns.server.getBaseUrl() + "/overlay.html";
        APVodItem vod = vod("v1", standIns.media.url("vod.m3u8"), overlayUrl);
        // Saving 42000 for this VOD makes the full-screen player start there; the same value is
        // read back from the VideoView once it is prepared.
        PersistentResumeSession.getInstance(null, vod).updateLastPosition(42000);

        // With a null configuration and NO_REQUEST_CODE the built-in player starts the Player
        // activity, whose intent startedPlayer picks up.
        PlayersManager.getInstance().createPlayer(vod, host).playInFullscreen(null, PlayerContract.NO_REQUEST_CODE, host);
        Player player = startedPlayer().get();

        VideoView video = find(player.getWindow().getDecorView(), VideoView.class);
        assertEquals(vod.getContentVideoURL(), shadowOf(video).getVideoURIString());
        // The stored prepared listener is fired by hand; only after that are the seek to 42000 and
        // playback checked.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(42000, video.getCurrentPosition());
        assertTrue(video.isPlaying());

        WebView overlay = find(player.getWindow().getDecorView(), WebView.class);
        assertEquals(overlayUrl, shadowOf(overlay).getLastLoadedUrl());
        // The overlay is expected visible only after its page finished, which is simulated by
        // calling the client's onPageFinished.
        shadowOf(overlay).getWebViewClient().onPageFinished(overlay, overlayUrl);
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void aPlayerPlugInPlaysInsteadOfTheBuiltInPlayer() {
        // A list with one player-type plug-in whose class is RecordingPlayer, so createPlayer
        // returns that class instead of the built-in wrapper.
        PluginManager.getInstance().setPluginConfiguration(app, plugins("player", RecordingPlayer.class));
        APVodItem vod = vod("v1", standIns.media.url("vod.m3u8"), null);

        PlayerContract player = PlayersManager.getInstance().createPlayer(vod, host);
        player.playInFullscreen(null, PlayerContract.NO_REQUEST_CODE, host);

        assertTrue(player instanceof RecordingPlayer);
        assertSame(vod, ((RecordingPlayer) player).played);
        // No activity was started, so the built-in Player was not launched.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void playerAnalyticsPlugInsHearTheStreamStartAndStop() {
        PluginManager.getInstance().setPluginConfiguration(app, plugins("analytics", RecordingAnalytics.class));
        // The agent is fetched right after configuration, so every event from init on is recorded
        // in it.
        RecordingAnalytics agent = (RecordingAnalytics) PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ANALYTICS).get(0).instance;
        APVodItem vod = vod("v1", standIns.media.url("vod.m3u8"), null);

        // The Player activity is started directly here, without going through PlayersManager.
        Player.startPlayerActivity(host, vod, PlayerContract.NO_REQUEST_CODE);
        ActivityController<Player> player = startedPlayer();
        // Walking the activity through pause, stop and destroy yields the stop and tear down
        // events after start.
        player.pause().stop().destroy();

        assertEquals("[init, start " + vod.getContentVideoURL() + ", stop, tear down]", agent.events.toString());
    }

    private ActivityController<Player> startedPlayer() {
        // Takes the next activity started through the application, fails unless it is Player, then
        // creates, starts and resumes it with that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Player.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Player.class, intent).setup();
    }

    public static APAccount account(String extensions) {
        // The extensions value is embedded as a JSON string, not an object: account("{}") yields
        // 'extensions': '{}'.
        return SerializationUtils.fromJson("{'id': 'demo-account', 'extensions': '" + extensions + "'}", APAccount.class);
    }

    /** A free VOD item (a locked one opens the storefront first). */
    public static APVodItem vod(String id, String streamUrl, String overlayUrl) {
        // With free set to true no storefront opens. The stream URL is set after parsing, and the
        // overlay URL goes into the EPG URL field, which stays null when overlayUrl is null.
        APVodItem vod = SerializationUtils.fromJson("{'id': '" + id + "', 'title': 'Clip " + id + "', 'free': 'true'}", APVodItem.class);
        vod.setStream_url(streamUrl);
        vod.setEpg_url(overlayUrl);
        return vod;
    }

    /** A plug-in list with one plug-in of the type. */
    public static String plugins(String type, Class<?> pluginClass) {
        // For example, plugins("player", RecordingPlayer.class) gives identifier player_plugin,
        // name and type player, and the nested class's binary name (with $) as class_name.
        return "[{\"plugin\": {\"identifier\": \"" + type + "_plugin\", \"name\": \"" + type + "\", \"type\": \"" + type
                + "\", \"api\": {\"class_name\": \"" + pluginClass.getName() + "\"}}, \"configuration_json\": {}}]";
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root counts first, then children in index order, so the
        // earliest match wins; null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A player plug-in that keeps what it was asked to play full screen. */
    public static class RecordingPlayer extends DefaultPlayerWrapper {
        /**
         * The first playable when playInFullscreen ran; null until then.
         */
        Object played;

        @Override
        public void playInFullscreen(PlayableConfiguration configuration, int requestCode, android.content.Context context) {
            // Nothing is shown or started; the override only records the playable.
            played = getFirstPlayable();
        }
    }

    /** A player analytics plug-in that keeps the events it hears. */
    public static class RecordingAnalytics implements PlayerAnalyticsAgent {
        /**
         * Events are kept as strings in call order, so one toString compares the whole sequence.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void init(Object player, Object playerListener) {
            events.add("init");
        }

        @Override
        public void tearDown() {
            events.add("tear down");
        }

        @Override
        public void startStreaming(String url) {
            events.add("start " + url);
        }

        @Override
        public void stopStreaming() {
            events.add("stop");
        }
    }
}
