/*
 * Checks the built-in player's inline mode by attaching players to FrameLayout cells added to a
 * LinearLayout that is the host's content view. Players come from PlayersManager, and the shadow
 * VideoViews are driven by hand. prepare fires the prepared listener, click walks a control bar to
 * a button by its text, and VideoCellView.onScroll simulates scrolling. The tests cover a second
 * lazy player replacing the first, a preroll played in a separate VideoView before the content
 * loads, and the full-screen switch carrying the inline position as start_time.
 */
package com.calletro.player.defaultplayer;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.calletro.genericapp.AppStarter;
import com.calletro.model.APVodItem;
import com.calletro.player.PlayerTest;
import com.calletro.player.defaultplayer.gmf.view.VideoCellView;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The built-in player plays inline in list cells, one lazy player at a time; its controls
 * pause it, and a cell scrolled out of the play zone pauses it. A preroll plays in the cell first.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultPlayerWrapperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandIns standIns;
    private Activity host;
    private LinearLayout list;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start(app);
        AppData.setAPAccount(PlayerTest.account("{}"));
        PlayersManager.init(PluginManager.getInstance());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is the host's content view, so every cell from cell() sits in the activity's
        // view tree that onScroll is given.
        list = new LinearLayout(host);
        host.setContentView(list);
    }

    @After
    public void tearDown() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void aSecondLazyInlinePlayerStopsTheFirstAndACellScrolledOffPauses() {
        FrameLayout firstCell = cell();
        // A lazy player, made the way a list cell with lazy inline players makes one.
        PlayerContract first = playInline("v1", firstCell);
        VideoView firstVideo = prepare(firstCell);
        assertTrue(firstVideo.isPlaying());

        // The cell's Pause button stops both the VideoView and the wrapper's playing state.
        click(firstCell, "Pause");
        assertFalse(firstVideo.isPlaying());
        assertFalse(first.isPlayerPlaying());

        FrameLayout secondCell = cell();
        PlayerContract second = playInline("v2", secondCell);
        // Starting the second lazy player removes the first VideoCellView from its cell, so only
        // one inline player stays attached.
        assertNull("the first inline player is still attached", PlayerTest.find(firstCell, VideoCellView.class));
        VideoView secondVideo = prepare(secondCell);
        assertTrue(second.isPlayerPlaying());

        VideoCellView cellView = PlayerTest.find(secondCell, VideoCellView.class);
        // A second argument of 0 leaves playback running; 3 pauses it and puts the player on hold.
        cellView.onScroll(list, 0);
        assertTrue(secondVideo.isPlaying());
        cellView.onScroll(list, 3);
        assertFalse(secondVideo.isPlaying());
        assertFalse(second.isPlayerPlaying());
        assertTrue(second.isPlayerOnHold());
    }

    @Test
    public void anInlinePrerollPlaysInTheCellBeforeTheContent() throws Exception {
        APVodItem vod = PlayerTest.vod("v1", standIns.media.url("vod.m3u8"), null);
        // The preroll URL points at an XML file on standIns.server; the ad stream is then expected
        // to be ad.m3u8 from standIns.media.
        vod.setPreroll_url(standIns.server.getBaseUrl() + "/ads/preroll.xml");
        FrameLayout cell = cell();
        PlayerContract player = PlayersManager.getInstance().createPlayer(vod, host);
        // This player is not marked lazy, unlike those from playInline.
        player.attachInline(cell);
        player.playInline(null);

        VideoCellView cellView = PlayerTest.find(cell, VideoCellView.class);
        // The ad becomes the last child of the VideoCellView and is a VideoView other than the
        // first one found in the cell, which is the content; idleUntil polls for it with a limit
        // of 5000.
        assertTrue("the ad did not show", new AppStarter().idleUntil(() -> cellView.getChildAt(cellView.getChildCount() - 1) instanceof VideoView
                && cellView.getChildAt(cellView.getChildCount() - 1) != PlayerTest.find(cell, VideoView.class), 5000));
        VideoView ad = (VideoView) cellView.getChildAt(cellView.getChildCount() - 1);
        VideoView content = PlayerTest.find(cell, VideoView.class);
        assertEquals(standIns.media.url("ad.m3u8"), shadowOf(ad).getVideoURIString());
        assertTrue(player.isAdPlaying());
        // While the ad plays, the content VideoView has no URI yet.
        assertNull("the content loaded before the ad", shadowOf(content).getVideoURIString());

        // Completing the ad by hand makes the player load the content stream and leave the ad
        // state.
        shadowOf(ad).getOnCompletionListener().onCompletion(null);
        assertEquals(standIns.media.url("vod.m3u8"), shadowOf(content).getVideoURIString());
        assertFalse(player.isAdPlaying());
    }

    @Test
    public void fullscreenFromAnInlinePlayerWithAConfigurationGoesOnAtTheInlinePosition() {
        FrameLayout cell = cell();
        PlayerContract player = PlayersManager.getInstance().createPlayer(
                PlayerTest.vod("v1", standIns.media.url("vod.m3u8"), null), host);
        player.attachInline(cell);
        // An empty configuration from the Builder, unlike the null passed in the other tests.
        player.playInline(new PlayableConfiguration.Builder().build());
        // The prepared content is moved to 30000, the position the Fullscreen button must pass on.
        prepare(cell).seekTo(30000);

        click(cell, "Fullscreen");
        // The full-screen intent carries the inline position as start_time, 30000 here; the
        // default 0 is returned when the extra is missing.
        assertEquals(30000, shadowOf(app).getNextStartedActivity().getIntExtra("start_time", 0));
    }

    private FrameLayout cell() {
        FrameLayout cell = new FrameLayout(host);
        // Fixed 400 by 300 layout params give every cell the same size.
        list.addView(cell, new LinearLayout.LayoutParams(400, 300));
        return cell;
    }

    /** What a list cell with a lazy inline player does (ComponentsUtil). */
    private PlayerContract playInline(String id, ViewGroup cell) {
        PlayerContract player = PlayersManager.getInstance().createPlayer(
                PlayerTest.vod(id, standIns.media.url("vod.m3u8"), null), host);
        // The lazy flag is set before attachInline and playInline; the first test depends on it
        // when the second player replaces the first.
        player.setIsLazyLoadedPlayer(true);
        player.attachInline(cell);
        player.playInline(null);
        return player;
    }

    private static VideoView prepare(ViewGroup cell) {
        VideoView video = PlayerTest.find(cell, VideoView.class);
        assertNotNull(video);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        return video;
    }

    private static void click(View root, String text) {
        Button button = PlayerTest.find(root, Button.class);
        // Starting from the first button found, each step takes the next child of the same parent,
        // so the target must follow it in that bar. Past the last child getChildAt gives null,
        // which ends the loop and fails the assert below.
        while (button != null && !text.contentEquals(button.getText())) {
            ViewGroup bar = (ViewGroup) button.getParent();
            button = (Button) bar.getChildAt(bar.indexOfChild(button) + 1);
        }
        assertNotNull("no " + text + " button", button);
        button.performClick();
    }
}
