/*
 * PushSdk.start gives a push SDK with the app tags "sports" and "news" and a device registered
 * with the identity service. A plain activity hosts a WebView whose loadUrl only records URLs, so
 * callback answers can be counted and compared. Answers come asynchronously, so each test polls
 * with PushSdk.waitFor. The SDK is stopped after each test.
 */
package com.calletro.util.push;

import android.app.Activity;
import android.webkit.WebView;

import com.calletro.genericapp.AppStarter;
import com.calletro.util.javascript.JSInterface;
import com.melrerel.PushSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The web bridge's push commands (JSInterface) add and remove tags at each named provider
 * (the identity service, the push SDK) and list the push SDK's device tags; each provider answers
 * the page's callback once for all the tags, and a provider that fails says so in its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTagsTest {

    /**
     * Answers in these tests all go to the callback named "done". SUCCESS is the answer of a
     * provider that succeeded.
     */
    private static final String CALLBACK = "javascript:jQuery.calletro.core.run_callback(\"done\",";
    private static final String SUCCESS = CALLBACK + "{\"isSuccess\":\"true\"})";

    private PushSdk sdk;
    private String uuid;
    /**
     * A copy-on-write list lets the test read while answers are still being added.
     */
    private final List<String> loaded = new CopyOnWriteArrayList<>();
    private JSInterface bridge;

    @Before
    public void setUp() throws Exception {
        sdk = PushSdk.start();
        sdk.standIns.push.addAppTag("sports");
        sdk.standIns.push.addAppTag("news");
        uuid = sdk.registerWithIdentityService();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(page) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        // The bridge writes its answers through this WebView, so they land in loaded.
        bridge = JSInterface.getInstance(page, webView, null);
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void registeredTagsReachEveryProviderWithOneAnswerEach() throws Exception {
        // The push SDK registers the device here, unlike the failure test, where it has not yet
        // done so.
        sdk.register();

        // Providers and tags are comma-separated strings. Two providers must give exactly two
        // answers.
        bridge.handleCommand("push.registerTags", "{\"providers\":\"calletro,melrerel\",\"tags\":\"sports,news\",\"callback_name\":\"done\"}");

        assertTrue(PushSdk.waitFor(() -> loaded.size() == 2));
        // The condition is never true, so this just waits 300 ms to catch a third answer before
        // the list is compared.
        PushSdk.waitFor(() -> false, 300);
        assertEquals(Arrays.asList(SUCCESS, SUCCESS), loaded);
        // The identity service lists the tags as [news, sports], while the push device keeps them
        // in the order sent.
        assertEquals("[news, sports]", sdk.standIns.identity.getDevice(uuid).tags.toString());
        assertEquals("[\"sports\",\"news\"]", sdk.standIns.push.getDevice(sdk.deviceKey()).getAsJsonArray("tags").toString());

        loaded.clear();
        bridge.handleCommand("push.getDeviceTagsList", "{\"providers\":\"melrerel\",\"callback_name\":\"done\"}");

        assertTrue(PushSdk.waitFor(() -> loaded.size() == 1));
        // The order of the two tag keys is not fixed, so the pattern accepts either order, each
        // key mapping to an empty object.
        assertTrue(loaded.get(0), loaded.get(0).matches(".*\"tags\":\\{\"(sports|news)\":\\{},\"(sports|news)\":\\{}}.*"));
    }

    @Test
    public void providerThatFailsSaysSoInItsAnswer() throws Exception {
        // Puts "sports" on the identity device first, so its removal can be seen.
        sdk.standIns.identity.getDevice(uuid).tags.add("sports");

        // the push SDK has not registered the device yet
        bridge.handleCommand("push.unregisterTags", "{\"providers\":\"calletro,melrerel\",\"tags\":\"sports\",\"callback_name\":\"done\"}");

        assertTrue(PushSdk.waitFor(() -> loaded.size() == 2));
        assertTrue(loaded.contains(SUCCESS));
        // The failing provider's answer has isSuccess "false" and the exception's string as error.
        assertTrue(loaded.contains(CALLBACK + "{\"isSuccess\":\"false\",\"error\":\"java.lang.Exception: Melrerel is not ready\"})"));
        // The identity service still removes the tag even though the other provider failed.
        assertTrue(sdk.standIns.identity.getDevice(uuid).tags.isEmpty());
    }
}
