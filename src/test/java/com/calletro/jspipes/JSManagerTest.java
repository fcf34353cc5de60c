package com.calletro.jspipes;

import com.calletro.atom.model.APAtomError;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.liquidplayer.javascript.JSContext;

import standin.DataSourceService;
import standin.StandInServer;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * With JS pipes on, the start loads the data-source bundle of the stand-in server; its
 * getter fetches an atom feed through the XMLHttpRequest bridge and the callback gets the feed.
 * The bundle is fetched again only when its ETag changes.
 */
@RunWith(RobolectricTestRunner.class)
public class JSManagerTest {

    static final String BUNDLE = DataSourceService.PATH + "index.bundle.js";

    private StandIns standIns;
    private final AppStarter starter = new AppStarter();

    @Before
    public void start() throws Exception {
        resetJSManager();
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        // Switched on for every test and back off in stop, so other test classes see it off.
        AppData.setProperty("isZappPipesEnabled", "true");
    }

    @After
    public void stop() throws Exception {
        AppData.setProperty("isZappPipesEnabled", "false");
        standIns.stop();
        AppStarter.resetGlideTagId();
        resetJSManager();
    }

    @Test
    public void startLoadsTheBundleWhoseGetterFetchesTheAtomFeed() throws Exception {
        assertNotNull(starter.startUntil(GenericMainFragmentActivity.class, 60000));
        // The start downloads the bundle exactly once.
        assertEquals(1, standIns.dataSources.getCount(BUNDLE));

        Object feed = get(starter, standIns.server.getBaseUrl() + "/feeds/news.json");

        assertEquals("News", ((APAtomFeed) feed).getTitle());
        assertEquals(2, ((APAtomFeed) feed).getEntries().size());
    }

    @Test
    public void sameETagKeepsTheStoredBundleAndAFailedFetchGoesToTheErrorCallback() throws Exception {
        AppData.setProperty("crossDomainAccountsId", "demo");
        initialize();
        // Simulates a new process; the second initialize finds the same ETag and keeps the stored
        // bundle, so the count stays 1.
        resetJSManager();
        initialize();
        assertEquals(1, standIns.dataSources.getCount(BUNDLE));
        assertEquals("News", ((APAtomFeed) get(starter, standIns.server.getBaseUrl() + "/feeds/news.json")).getTitle());

        // Appending a line changes the served content and so its ETag; the next initialize
        // downloads again and the count reaches 2.
        standIns.server.store(BUNDLE, standIns.server.readDataFile(BUNDLE) + "\n// changed\n");
        resetJSManager();
        initialize();
        assertEquals(2, standIns.dataSources.getCount(BUNDLE));

        Object error = get(starter, standIns.server.getBaseUrl() + "/feeds/missing.json");
        // The missing feed ends in onError with code 500 instead of a result.
        assertEquals(500, ((APAtomError) error).getCode());
    }

    @Test
    public void eachRequestIsSentWithTheMethodItWasOpenedWith() throws Exception {
        final List<String> received = Collections.synchronizedList(new ArrayList<>());
        // Records the method and path of every request under the echo route, answering 200 so that
        // no request is left waiting.
        standIns.server.route("/pipes-echo/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            StandInServer.send(exchange, 200, "ok");
        });
        JSContext context = new JSContext();
        // Gives the script an XMLHttpRequest constructor backed by the bridge's XMLHttpRequest
        // method.
        context.property("XMLHttpRequest", new XmlHttpRequestBridge(context, XmlHttpRequestBridge.class.getMethod("XMLHttpRequest")));
        String base = standIns.server.getBaseUrl() + "/pipes-echo/";
        // Two requests are opened but only the first is sent; the expected list is exactly the
        // POST, so sending with the other object's method, or sending the unsent GET, fails the
        // check.
        context.evaluateScript("var first = new XMLHttpRequest(); first.open('POST', '" + base + "first', true);"
                + "var second = new XMLHttpRequest(); second.open('GET', '" + base + "second', true);"
                + "first.send('answer');");
        long end = System.currentTimeMillis() + 10000;
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            starter.idleFor(50);
        }
        assertEquals(Collections.singletonList("POST /pipes-echo/first"), received);
    }

    /** What the intro does with JS pipes on: loads (or keeps) the bundle and starts its context. */
    private void initialize() throws InterruptedException {
        // A one-slot array, because lambdas capture only effectively final locals; it takes
        // "loaded" on success or the error object.
        final Object[] done = new Object[1];
        JSManager.getInstance().initializeJSBundle().subscribe(
                bundle -> done[0] = "loaded", error -> done[0] = error);
        long end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            starter.idleFor(50);
        }
        // An error, or no answer within 10 s, fails here.
        assertEquals("loaded", done[0]);
    }

    /** JSManager.get(key): the feed the callback got, or the APAtomError of the error callback. */
    static Object get(AppStarter starter, String key) throws InterruptedException {
        final Object[] result = new Object[1];
        JSManager.getInstance().get(key, new JSManager.JSManagerCallback() {
            @Override
            public void onResult(Object response) {
                result[0] = response;
            }

            @Override
            public void onError(APAtomError error) {
                result[0] = error;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            starter.idleFor(50);
        }
        assertNotNull("no callback for " + key, result[0]);
        return result[0];
    }

    /** A new app process: JSManager is made again on its next use. */
    static void resetJSManager() throws ReflectiveOperationException {
        // Nulling the static field makes getInstance build a fresh JSManager on its next call.
        Field instance = JSManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
