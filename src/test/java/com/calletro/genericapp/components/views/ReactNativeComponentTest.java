package com.calletro.genericapp.components.views;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.activities.GenericIntroActivity;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.jspipes.JSManager;
import com.calletro.util.AppData;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.ui.CustomTabLayout;
import com.facebook.react.ReactRootView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A UI builder screen with a React Native component (standings): the component loads its
 * atom feed through JS pipes and starts its plug-in's bundle with the feed's entries as props; a
 * feed without entries gives no React view. A family 2 screen shows a ticker, a banner, a section
 * picker, the fixtures plug-in and a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeComponentTest {

    private StandIns standIns;
    private final AppStarter starter = new AppStarter();
    /**
     * Kept so open can use the intro activity as the context for the URL scheme call.
     */
    private ActivityController<GenericIntroActivity> intro;
    /**
     * Set by each call to open and read by the family 2 test to search the screen it shows.
     */
    private GenericSetActivity screen;

    /** Starts the app in UI builder mode, with JS pipes, until the intro opens the main screen. */
    @Before
    public void startInUiBuilderMode() throws Exception {
        // JSManager's static instance field is cleared by reflection, so each test gets a fresh
        // manager rather than one left by an earlier test.
        Field instance = JSManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        AppData.setProperty("isZappPipesEnabled", "true");
        // Granted before the intro activity is built, so its start-up finds the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The intro is only created here. isUIBuilder is set afterwards, so it is in place for the
        // start, postCreate, resume and visible steps.
        intro = Robolectric.buildActivity(GenericIntroActivity.class).create();
        AppData.setProperty("isUIBuilder", "true");
        intro.start().postCreate(null).resume().visible();
        // waitFor scans AppStarter's started intents for up to 60 s, and a null result means the
        // main screen never launched.
        assertTrue("the intro did not open the main screen", waitFor(GenericMainFragmentActivity.class) != null);
    }

    @After
    public void stop() throws Exception {
        // Both flags are AppData properties, so they are turned off here to keep them out of later
        // tests.
        AppData.setProperty("isUIBuilder", "false");
        AppData.setProperty("isZappPipesEnabled", "false");
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void standingsComponentShowsItsPluginViewWithTheFeedEntriesAsProps() throws Exception {
        List<ReactRootView> roots = open("standings", 1);

        ReactRootView root = roots.get(0);
        // The component starts its bundle under the RNRoot module, loaded from a .js bundle file.
        assertEquals("RNRoot", root.getJSModuleName());
        assertTrue(root.getReactInstanceManager().getJSBundleFile().endsWith(".js"));
        // extra_props is a JSON string inside the app properties. Its data_source_model array
        // carries the feed entries: two here, with Lions first.
        JSONArray entries = new JSONObject(root.getAppProperties().getString("extra_props")).getJSONArray("data_source_model");
        assertEquals(2, entries.length());
        assertEquals("Lions", entries.getJSONObject(0).getString("title"));
    }

    @Test
    public void feedWithoutEntriesGivesNoReactView() throws Exception {
        // The standings feed is replaced with one that has no entries, before the screen is
        // opened.
        standIns.server.store("/feeds/standings.json", "{\"id\": \"standings\", \"title\": \"Standings\", \"entries\": []}");

        // The component itself must still be present (open checks that), but no ReactRootView may
        // appear. open waits its full 5 s here, since it waits for at least one root.
        assertTrue(open("standings", 0).isEmpty());
    }

    @Test
    public void family2ScreenShowsTickerBannerSectionTabsFixturesAndWebPage() throws Exception {
        // The fixtures plug-in is the one React view on this screen, and its props are checked at
        // the end.
        ReactRootView fixtures = open("widgets-2", 1).get(0);

        View shown = screen.getWindow().getDecorView();
        List<String> pages = new ArrayList<>();
        // Each WebView's last loaded URL, in view-tree order, so the ticker page must come before
        // the about page, each with isTablet=false appended.
        for (WebView web : MainScreen.views(shown, WebView.class)) {
            pages.add(shadowOf(web).getLastLoadedUrl());
        }
        String base = standIns.server.getBaseUrl();
        assertEquals(Arrays.asList(base + "/pages/ticker.html?isTablet=false", base + "/pages/about.html?isTablet=false"), pages);
        // The ad unit id is read from the PublisherAdView inside the first BannerComponent.
        View banner = MainScreen.views(shown, BannerComponent.class).get(0);
        assertEquals("/demo/widgets-2-banner", MainScreen.views(banner, PublisherAdView.class).get(0).getAdUnitId());
        // The section picker must show three tabs, the first titled Season 1.
        CustomTabLayout tabs = MainScreen.views(shown, CustomTabLayout.class).get(0);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Season 1", tabs.getTabAt(0).getText());
        JSONArray entries = new JSONObject(fixtures.getAppProperties().getString("extra_props")).getJSONArray("data_source_model");
        assertEquals("Lions - Tigers", entries.getJSONObject(0).getString("title"));
    }

    /** Opens the screen and waits until it shows this many React views (or 5 s). */
    private List<ReactRootView> open(String screenId, int expected) throws InterruptedException {
        // The present URL names the screen id. Handling it starts GenericSetActivity, whose intent
        // waitFor picks up from AppStarter's list.
        UrlSchemeUtil.handleInternalUrlScheme(intro.get(), "calletro://present?screen_id=" + screenId);
        Intent intent = waitFor(GenericSetActivity.class);
        // Robolectric only records the start, so the activity is built by hand from the captured
        // intent.
        screen = Robolectric.buildActivity(GenericSetActivity.class, intent).setup().get();
        List<ReactRootView> roots = MainScreen.views(screen.getWindow().getDecorView(), ReactRootView.class);
        long end = System.currentTimeMillis() + 5000;
        // Math.max(expected, 1) makes the loop wait for one root even when none is expected. For 0
        // the loop runs the whole 5 s, and a late view would still be returned.
        while (roots.size() < Math.max(expected, 1) && System.currentTimeMillis() < end) {
            idle(50);
            roots = MainScreen.views(screen.getWindow().getDecorView(), ReactRootView.class);
        }
        // Whatever the React view count, the screen must hold exactly one ReactNativeComponent.
        assertEquals(1, MainScreen.views(screen.getWindow().getDecorView(), ReactNativeComponent.class).size());
        return roots;
    }

    /**
     * Returns the first started intent whose component class matches, skipping intents with no
     * component. started is never cleared here, so an earlier match is returned at once.
     */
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

    /**
     * Runs AppStarter's idle step and then idles the main looper for the same span, so delayed
     * work posted to the main thread also runs.
     */
    private void idle(long millis) throws InterruptedException {
        starter.idleFor(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
