/*
 * Runs GenericApplication.handleAccountLoaded with a broadcaster selector plug-in configured from
 * JSON, and counts how often the continuation it is handed runs. Before each test the current
 * account and broadcasterId property are saved and replaced with a two-broadcaster account;
 * restore puts them back afterwards. One test plays the user through TestBroadcasterSelector's
 * kept listener. The other names a class that cannot be loaded and checks that loading still goes
 * on with the stored broadcaster.
 */
package com.calletro.plugin_manager.broadcastersmanager;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.application.GenericApplication;
import com.calletro.model.APAccount;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.AppData;
import com.calletro.util.serialization.SerializationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * When the account is loaded, a broadcaster selector plug-in lets the user pick one of the
 * account's broadcasters on the first launch, and the app goes on with the picked one.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcasterSelectionTest {

    private GenericApplication app;
    /**
     * Incremented by proceed, the continuation handed to handleAccountLoaded.
     */
    private int proceeded;
    private APAccount previousAccount;
    private String previousBroadcasterId;

    @Before
    public void loadAccount() {
        app = (GenericApplication) RuntimeEnvironment.getApplication();
        // Saved so that restore can put back the global AppData state these tests change.
        previousAccount = AppData.getAPAccount();
        previousBroadcasterId = AppData.getProperty("broadcasterId");
        AppData.setAPAccount(SerializationUtils.fromJson("{\"id\": \"demo-account\", \"broadcasters\": ["
                + "{\"id\": \"demo-broadcaster\", \"name\": \"Demo TV\"}, {\"id\": \"second\", \"name\": \"Second TV\"}]}", APAccount.class));
        AppData.setProperty("broadcasterId", "demo-broadcaster");
    }

    @After
    public void restore() throws Exception {
        PluginManager.getInstance().setPlugins(Collections.<Plugin>emptyList());
        AppData.setAPAccount(previousAccount);
        AppData.setProperty("broadcasterId", previousBroadcasterId);
        AppStarter.resetGlideTagId();
    }

    @Test
    public void firstLaunchAsksTheSelectorAndGoesOnWithThePickedBroadcaster() {
        configureSelector("selector", TestBroadcasterSelector.class.getName());
        app.handleAccountLoaded(this::proceed);

        // The selector instance the manager created from the configuration, read back to reach the
        // listener it kept.
        TestBroadcasterSelector selector = (TestBroadcasterSelector) BroadcasterSelectorManager.getInstance().getBroadcasterSelector();
        assertNotNull(selector.shownFor);
        // Nothing goes on while the selection is still open.
        assertEquals(0, proceeded);
        // Picks the broadcaster at index 1, whose id is "second", as the user would.
        selector.shownFor.onBroadcasterSelected(AppData.getAPAccount().getBroadcasters().get(1), true);
        assertEquals(1, proceeded);
        assertEquals("second", AppData.getBroadcaster().getId());

        // A later load in this run takes the kept choice without asking again.
        selector.shownFor = null;
        // The property is set back to the first broadcaster, yet the next load shows no selection
        // and leaves "second" in the property, taken from the selector's kept choice.
        AppData.setProperty("broadcasterId", "demo-broadcaster");
        app.handleAccountLoaded(this::proceed);
        assertNull(selector.shownFor);
        assertEquals(2, proceeded);
        assertEquals("second", AppData.getProperty("broadcasterId"));
    }

    @Test
    public void aSelectorThatCannotBeCreatedLetsLoadingGoOn() {
        configureSelector("missing_selector", "com.calletro.plugin_manager.broadcastersmanager.NoSuchSelector");
        app.handleAccountLoaded(this::proceed);

        // Loading goes on exactly once, with the broadcaster from the broadcasterId property.
        assertEquals(1, proceeded);
        assertEquals("demo-broadcaster", AppData.getBroadcaster().getId());
    }

    private void configureSelector(String identifier, String className) {
        // Single quotes keep the JSON readable inside Java, and replace turns them into double
        // quotes before parsing. The identifier and class name are spliced in unescaped, so they
        // must contain no quotes.
        PluginManager.getInstance().setPluginConfiguration(app, ("[{'plugin': {'identifier': '" + identifier
                + "', 'type': 'broadcaster_selector', 'api': {'class_name': '" + className + "'}}, 'configuration_json': {}}]")
                .replace('\'', '"'));
    }

    private void proceed() {
        proceeded++;
    }
}
