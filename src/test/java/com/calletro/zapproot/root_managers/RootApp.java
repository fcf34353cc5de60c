package com.calletro.zapproot.root_managers;

import android.content.Intent;
import android.os.Looper;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.zapp_root.RootManager;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.AppData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start under the root that app data selects: settings given before the start, or a second
 * plug-in configuration file of the stand-in. The root manager is made anew for the start and
 * dropped again afterwards, as a new process would.
 */
final class RootApp {

    private static final String PLUGINS_PATH = "/accounts/demo/apps/plugin_configurations.json";

    final StandIns standIns;
    final AppStarter starter = new AppStarter();
    private final List<String> settings = new ArrayList<>();
    Intent mainIntent;

    RootApp() throws Exception {
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        dropRootManager();
    }

    /** Sets an app setting for the start. */
    RootApp set(String key, String value) {
        AppData.setProperty(key, value);
        settings.add(key);
        return this;
    }

    /** The stand-in answers the app's plug-in configuration from this data file of stubs/data. */
    RootApp plugins(String dataFile) throws Exception {
        standIns.server.store(PLUGINS_PATH, standIns.server.readDataFile(dataFile));
        return this;
    }

    /** Runs the start until the main screen shows. */
    GenericMainFragmentActivity open() throws Exception {
        mainIntent = starter.startUntil(GenericMainFragmentActivity.class, 60000);
        assertNotNull("the intro did not open the main screen", mainIntent);
        return reopen();
    }

    /** Opens the main screen again (the next start of the screen). */
    GenericMainFragmentActivity reopen() throws Exception {
        GenericMainFragmentActivity main = Robolectric.buildActivity(GenericMainFragmentActivity.class, mainIntent).setup().get();
        idle(500);
        return main;
    }

    void idle(long millis) throws InterruptedException {
        starter.idleFor(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void close() throws Exception {
        for (String key : settings) {
            AppData.setProperty(key, null);
        }
        PluginManager.getInstance().setPlugins(Collections.<Plugin>emptyList());
        dropRootManager();
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    private static void dropRootManager() throws ReflectiveOperationException {
        Field instance = RootManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
