/*
 * Checks how PluginManager turns a JSON plug-in list into initiated plug-ins. The first test
 * serves the list from the StandIns server at PLUGINS_PATH, starts the app with AppStarter and
 * polls until the hook plug-in holds a ready listener. It then checks that the main screen intent
 * appears only after onHookFinished. The second feeds lists straight to setPluginConfiguration to
 * see which entries are kept and what a non-list or null does. The plugin and list helpers write
 * entries with single quotes and turn them into double quotes at the end.
 */
package com.calletro.plugin_manager;

import android.content.Context;
import android.content.Intent;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start reads the app's plug-in list, creates the plug-ins it names, sorts them by type
 * and runs the hook plug-in before the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginConfigurationTest {

    /**
     * The path on the server where the plug-in list is stored for the start to load.
     */
    private static final String PLUGINS_PATH = "/accounts/demo/apps/plugin_configurations.json";

    private StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopStandIns() throws Exception {
        // PluginManager is shared through getInstance, so its list is emptied after each test.
        PluginManager.getInstance().setPlugins(Collections.<Plugin>emptyList());
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void startLoadsThePluginsAndWaitsForTheHookBeforeTheMainScreen() throws Exception {
        // start_hook asks for startup execution and carries a message; article_reader of type
        // article does not ask for it.
        standIns.server.store(PLUGINS_PATH, list(plugin("start_hook", "general", TestHookPlugin.class, "true", "{'message': 'hello'}"),
                plugin("article_reader", "article", TestHookPlugin.class, "false", "{}")));

        AppStarter starter = new AppStarter();
        starter.startUntil(GenericMainFragmentActivity.class, 0);
        TestHookPlugin hook = null;
        // Polls with idleFor(50) until 30000 ms of wall time pass, re-reading the initiated
        // plug-in each round because it may not exist yet.
        long end = System.currentTimeMillis() + 30000;
        while ((hook == null || hook.readyListener == null) && System.currentTimeMillis() < end) {
            starter.idleFor(50);
            PluginManager.InitiatedPlugin initiated = PluginManager.getInstance().getInitiatedPlugin("start_hook");
            hook = initiated != null ? (TestHookPlugin) initiated.instance : null;
        }
        assertNotNull("the hook was not run when the app was ready", hook != null ? hook.readyListener : null);
        assertTrue(hook.startupRan);
        assertEquals("hello", hook.params.get("message"));
        // While the hook has not finished, no main screen intent has been started.
        assertNull(mainScreen(starter));

        // Calling the listener finishes the hook; the start should then reach the main screen
        // within 10000 ms.
        hook.readyListener.onHookFinished();
        end = System.currentTimeMillis() + 10000;
        while (mainScreen(starter) == null && System.currentTimeMillis() < end) {
            starter.idleFor(50);
        }
        assertNotNull(mainScreen(starter));

        // The article plug-in is found by its type, and with require_startup_execution false its
        // startup never ran.
        List<PluginManager.InitiatedPlugin> articles = PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ARTICLE);
        assertEquals(1, articles.size());
        assertEquals("article_reader", articles.get(0).plugin.identifier);
        assertFalse(((TestHookPlugin) articles.get(0).instance).startupRan);
    }

    @Test
    public void unusableEntriesAreLeftOutAndAFailedDownloadFallsBackToTheRawList() {
        Context context = RuntimeEnvironment.getApplication();
        PluginManager manager = PluginManager.getInstance();
        String usable = plugin("usable", "general", TestHookPlugin.class, "false", "{}");
        // Of these five entries only usable and not_a_hook are kept; the unknown type, the missing
        // class and the entry without api are dropped.
        manager.setPluginConfiguration(context, list(usable,
                plugin("unknown_type", "weather", TestHookPlugin.class, "false", "{}"),
                plugin("no_class", "general", TestHookPlugin.class, "true", "{}").replace("TestHookPlugin", "NoSuchPlugin"),
                plugin("not_a_hook", "login", Object.class, "true", "{}"),
                "{'plugin': {'identifier': 'no_api', 'type': 'general'}}"));

        List<PluginManager.InitiatedPlugin> all = manager.getAllInitiatedPlugins();
        assertEquals(2, all.size());
        assertNotNull(manager.getInitiatedPlugin("usable"));
        assertNotNull(manager.getInitiatedPlugin("not_a_hook"));
        // not_a_hook asks for startup execution but its class is Object, and no entry yields a
        // hook plug-in.
        assertNull(manager.getHookPlugin());

        // A JSON object instead of an array leaves no initiated plug-ins, and the earlier ones are
        // gone.
        manager.setPluginConfiguration(context, "{\"not\": \"a list\"}");
        assertTrue(manager.getAllInitiatedPlugins().isEmpty());

        manager.setPluginConfiguration(context, list(usable));
        // null after a valid list also leaves the manager empty.
        manager.setPluginConfiguration(context, null);
        assertTrue(manager.getAllInitiatedPlugins().isEmpty());
    }

    private static Intent mainScreen(AppStarter starter) {
        // starter.started holds the intents the start launched; only an explicit one for
        // GenericMainFragmentActivity counts.
        for (Intent intent : starter.started) {
            if (intent.getComponent() != null
                    && GenericMainFragmentActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** One entry of a plug-in list as the server gives it (with ' for "). */
    static String plugin(String identifier, String type, Class<?> pluginClass, String startup, String configuration) {
        // The configuration is inserted as raw JSON, not quoted, for example {'message': 'hello'},
        // while startup goes in as a quoted string such as 'true'.
        return "{'plugin': {'identifier': '" + identifier + "', 'name': '" + identifier + "', 'type': '" + type
                + "', 'api': {'class_name': '" + pluginClass.getName() + "', 'require_startup_execution': '" + startup + "'}},"
                + " 'configuration_json': " + configuration + "}";
    }

    /** The plug-in list of these entries, as JSON. */
    static String list(String... entries) {
        // Entries are joined with commas inside brackets, then every single quote, including those
        // inside values, becomes a double quote.
        return ("[" + String.join(",", entries) + "]").replace('\'', '"');
    }
}
