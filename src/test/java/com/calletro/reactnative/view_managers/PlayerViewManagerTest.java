/*
 * Robolectric tests that drive a React Native screen's video view manager and its player bridge
 * module, with a fresh main screen and RN screen opened before each test and the main screen
 * closed after it. The view tests create a view through the manager using a themed context built
 * on the root's current React context, set its "src" property, and then read back the player
 * contract stored as a view tag, the view's visibility and its child count. The module tests call
 * playFullScreen with an RNScreen.Answer and check whether the answer settled, what value it
 * holds, and which activity the main screen's starter recorded.
 */
package com.calletro.reactnative.view_managers;

import android.content.Intent;
import android.view.View;

import com.calletro.genericapp.MainScreen;
import com.calletro.model.APModel;
import com.calletro.player.Player;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.reactnative.RNScreen;
import com.calletro.reactnative.ReactNativePlayerBridge;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A React Native screen's player view: a VOD as its "src" plays inline in the view, dropping
 * the view removes the player; the player module plays an atom entry full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewManagerTest {

    private MainScreen main;
    private RNScreen screen;

    @Before
    public void openReactNativeScreen() throws Exception {
        main = MainScreen.open();
        // The screen is opened from a deep link naming the RNDemo plugin, and each test looks up
        // its view manager or module on it.
        screen = RNScreen.open(main, "calletro://presentRN?plugin=RNDemo");
    }

    @After
    public void close() throws Exception {
        main.close();
    }

    @Test
    public void vodSrcPlaysInlineInTheViewUntilTheViewIsDropped() throws Exception {
        ViewManager manager = screen.viewManager("APReactVideoView");
        // The manager needs a themed context that wraps the live React application context and the
        // screen's activity; the cast assumes the current React context is a
        // ReactApplicationContext.
        View view = manager.createView(new ThemedReactContext(
                (ReactApplicationContext) screen.root().getReactInstanceManager().getCurrentReactContext(), screen.activity));
        screen.root().addView(view);
        // A new view with no src starts hidden, so visibility tells whether a player is attached.
        assertEquals(View.GONE, view.getVisibility());

        Map<String, Object> src = new HashMap<>();
        src.put("type", "vod");
        // The object is passed as a JSON string rather than a nested map, and its stream_url
        // points at the main screen's local server.
        src.put("object", "{\"id\": \"v1\", \"title\": \"First Video\", \"free\": \"true\", \"stream_url\": \""
                + main.standIns.server.getBaseUrl() + "/streams/v1.mp4\"}");
        manager.updateProperty(view, "src", WritableNativeMap.fromMap(src));
        // Attaching the player is not synchronous, so the test idles for 200 ms before it reads
        // the tag and the children.
        main.idle(200);

        // The manager keeps the player under PLAYER_CONTRACT_TAG, and its first playable shows
        // which item was loaded, here v1.
        PlayerContract player = (PlayerContract) view.getTag(PlayerViewManager.PLAYER_CONTRACT_TAG);
        assertEquals("v1", ((APModel) player.getFirstPlayable()).getId());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1, ((PlayerViewManager.ReactVideoView) view).getChildCount());

        // Dropping the view undoes the attach: the tag is cleared, the child is removed and the
        // view is hidden again.
        manager.onDropViewInstance(view);
        assertNull(view.getTag(PlayerViewManager.PLAYER_CONTRACT_TAG));
        assertEquals(0, ((PlayerViewManager.ReactVideoView) view).getChildCount());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void anUnknownSrcOrPlayTypePlaysNothingAndTheCallIsAnswered() throws Exception {
        ViewManager manager = screen.viewManager("APReactVideoView");
        View view = manager.createView(new ThemedReactContext(
                (ReactApplicationContext) screen.root().getReactInstanceManager().getCurrentReactContext(), screen.activity));
        Map<String, Object> src = new HashMap<>();
        // The type "audio" is not handled, so the checks below run at once without idling: no
        // player tag, and the view stays hidden.
        src.put("type", "audio");
        manager.updateProperty(view, "src", WritableNativeMap.fromMap(src));
        assertNull(view.getTag(PlayerViewManager.PLAYER_CONTRACT_TAG));
        assertEquals(View.GONE, view.getVisibility());

        RNScreen.Answer played = new RNScreen.Answer();
        // An unknown play type still settles the answer, with a null value.
        screen.module(ReactNativePlayerBridge.class).playFullScreen("playlist", "{}", new WritableNativeMap(), played);
        assertTrue(played.settled);
        assertNull(played.value);
    }

    @Test
    public void playerModulePlaysAnAtomEntryFullScreen() throws Exception {
        String entry = "{\"id\": \"c1\", \"title\": \"A clip\", \"type\": \"VIDEO\", \"mediaGroups\": [{\"type\": \"video\","
                + " \"mediaItems\": [{\"form\": \"video\", \"src\": \"" + main.standIns.server.getBaseUrl() + "/streams/c1.mp4\"}]}]}";
        Map<String, Object> configuration = new HashMap<>();
        configuration.put("custom_configuration", new HashMap<String, Object>());
        // The count of activities recorded so far, so the check below reads the intent started by
        // this call and not an earlier one.
        int started = main.starter.started.size();

        RNScreen.Answer played = new RNScreen.Answer();
        screen.module(ReactNativePlayerBridge.class).playFullScreen("atom_entry", entry, WritableNativeMap.fromMap(configuration), played);
        main.idle(200);

        // A true value means the bridge reported playback, and the recorded intent targets the
        // Player activity.
        assertEquals(true, played.value);
        Intent player = main.starter.started.get(started);
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
    }
}
