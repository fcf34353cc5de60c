package com.calletro.genericapp.components.views;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.activities.GenericIntroActivity;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.jspipes.JSManager;
import com.calletro.util.AppData;
import com.calletro.util.UrlSchemeUtil;
import com.facebook.react.ReactRootView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J67: a UI builder screen with a React Native component (standings): the component loads its
 * atom feed through JS pipes and starts its plug-in's bundle with the feed's entries as props; a
 * feed without entries gives no React view.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeComponentTest {

    private StandIns standIns;
    private final AppStarter starter = new AppStarter();
    private ActivityController<GenericIntroActivity> intro;

    /** Starts the app in UI builder mode, with JS pipes, until the intro opens the main screen. */
    @Before
    public void startInUiBuilderMode() throws Exception {
        Field instance = JSManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        AppData.setProperty("isZappPipesEnabled", "true");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        intro = Robolectric.buildActivity(GenericIntroActivity.class).create();
        AppData.setProperty("isUIBuilder", "true");
        intro.start().postCreate(null).resume().visible();
        assertTrue("the intro did not open the main screen", waitFor(GenericMainFragmentActivity.class) != null);
    }

    @After
    public void stop() throws Exception {
        AppData.setProperty("isUIBuilder", "false");
        AppData.setProperty("isZappPipesEnabled", "false");
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void standingsComponentShowsItsPluginViewWithTheFeedEntriesAsProps() throws Exception {
        List<ReactRootView> roots = openStandings(1);

        ReactRootView root = roots.get(0);
        assertEquals("RNRoot", root.getJSModuleName());
        assertTrue(root.getReactInstanceManager().getJSBundleFile().endsWith(".js"));
        JSONArray entries = new JSONObject(root.getAppProperties().getString("extra_props")).getJSONArray("data_source_model");
        assertEquals(2, entries.length());
        assertEquals("Lions", entries.getJSONObject(0).getString("title"));
    }

    @Test
    public void feedWithoutEntriesGivesNoReactView() throws Exception {
        standIns.server.store("/feeds/standings.json", "{\"id\": \"standings\", \"title\": \"Standings\", \"entries\": []}");

        assertTrue(openStandings(0).isEmpty());
    }

    /** Opens the standings screen and waits until it shows this many React views (or 5 s). */
    private List<ReactRootView> openStandings(int expected) throws InterruptedException {
        UrlSchemeUtil.handleInternalUrlScheme(intro.get(), "calletro://present?screen_id=standings");
        Intent intent = waitFor(GenericSetActivity.class);
        GenericSetActivity screen = Robolectric.buildActivity(GenericSetActivity.class, intent).setup().get();
        List<ReactRootView> roots = MainScreen.views(screen.getWindow().getDecorView(), ReactRootView.class);
        long end = System.currentTimeMillis() + 5000;
        while (roots.size() < Math.max(expected, 1) && System.currentTimeMillis() < end) {
            idle(50);
            roots = MainScreen.views(screen.getWindow().getDecorView(), ReactRootView.class);
        }
        assertEquals(1, MainScreen.views(screen.getWindow().getDecorView(), ReactNativeComponent.class).size());
        return roots;
    }

    private Intent waitFor(Class<?> activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            for (Intent intent : starter.started) {
                if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            idle(50);
        }
        return null;
    }

    private void idle(long millis) throws InterruptedException {
        starter.idleFor(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
