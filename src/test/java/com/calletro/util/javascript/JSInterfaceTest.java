/*
 * Each test opens the main screen, follows an internal present link to a web screen that shows
 * bridge.html from main.standIns.server, and takes the JSInterface registered on its WebView.
 * Commands are sent through handleCommand as a name plus a JSON string. Answers are read as the
 * web view's last loaded URL: CALLBACK, then the quoted callback name, then an optional payload
 * and a closing parenthesis. Commands that start screens are checked through main.starter's list
 * of started intents. The last test calls the web view's chrome client directly. After each test
 * the plug-in list is emptied and the main screen closed.
 */
package com.calletro.util.javascript;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calletro.activities.OrientedWebView;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.activities.GenericSetFragmentActivity;
import com.calletro.genericapp.activities.GenericWebFragmentActivity;
import com.calletro.identityservice.AISUtil;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.hook.HookListener;
import com.calletro.plugin_manager.login.LoginContract;
import com.calletro.plugin_manager.login.LoginManager;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.UrlSchemeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page of the stand-in server in the app's web screen calls the web bridge
 * (ClientInterface.handleCommand) as the page does; the app runs its system commands and answers
 * through the page's callbacks; the web view's chrome client hands console links to the app and
 * shows full-screen video over the page.
 */
@RunWith(RobolectricTestRunner.class)
public class JSInterfaceTest {

    /**
     * Prefix of every callback URL. For example, a callback named "gotUuid" is answered as this
     * prefix + "gotUuid",{'uuid':'…'}), and one with no payload as prefix + "signedIn").
     */
    private static final String CALLBACK = "javascript:jQuery.calletro.core.run_callback(";

    private MainScreen main;
    private GenericWebFragmentActivity screen;
    private WebView web;
    private JSInterface page;

    @Before
    public void openTheBridgePage() throws Exception {
        main = MainScreen.open();
        // type=link makes the app open a web screen for url. follow() then returns that
        // GenericWebFragmentActivity.
        UrlSchemeUtil.handleInternalUrlScheme(main.activity, "calletro://present?type=link&title=Bridge&url="
                + main.standIns.server.getBaseUrl() + "/pages/bridge.html");
        main.idle(300);
        screen = main.follow(GenericWebFragmentActivity.class);
        // Takes the first WebView found under the screen's decor view.
        web = MainScreen.views(screen.getWindow().getDecorView(), WebView.class).get(0);
        // Null here means no bridge is registered under INTERFACE_NAME, and the assert reports it.
        page = (JSInterface) shadowOf(web).getJavascriptInterface(JSInterface.INTERFACE_NAME);
        assertNotNull("the web screen has no bridge", page);
    }

    @After
    public void close() throws Exception {
        // PluginManager is a singleton, so the login plug-in set up in the second test must be
        // removed here or it would leak into later tests.
        PluginManager.getInstance().setPlugins(Collections.<Plugin>emptyList());
        main.close();
    }

    @Test
    public void pageAlertShowsItsMessageTheUuidGoesToItsCallbackAndStopClosesTheScreen() throws Exception {
        page.handleCommand("alert", "{\"msg\": \"Hello from the page\"}");
        // Toasts and callbacks are checked only after main.idle, because they may land after
        // handleCommand returns. "stop" is checked at once, so it finishes the screen
        // synchronously.
        main.idle(100);
        assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());

        page.handleCommand("APGetUUID", "{\"callback_name\": \"gotUuid\"}");
        main.idle(100);
        assertNotNull(AISUtil.getUUID());
        // The payload is an object literal with single-quoted key and value. The expected value is
        // read back from AISUtil, so it must match what the bridge sent.
        assertEquals(CALLBACK + "\"gotUuid\",{'uuid':'" + AISUtil.getUUID() + "'})", shadowOf(web).getLastLoadedUrl());

        page.handleCommand("stop", "{}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void viewportAnalyticsNotificationAndLoginCommandsReachTheirParts() throws Exception {
        page.handleCommand("GetViewportSize", "{\"callback_name\": \"size\"}");
        main.idle(100);
        // Only the prefix is compared, since density and the sizes after it depend on the test
        // device. The full URL is the failure message.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(CALLBACK + "\"size\",{'density':"));

        // Clearing the log first makes logged() see only what this event writes.
        ShadowLog.clear();
        // The event's key and properties are nested under "event", and the analytics log line is
        // expected to start with "EVENT " plus the key.
        page.handleCommand("MorpheusEvent", "{\"event\": {\"key\": \"Quiz: Answered\", \"properties\": {\"Question\": \"7\"}}}");
        assertTrue(logged("EVENT Quiz: Answered"));
        // The flag is sent as the string "false". It must arrive as a boolean, read back both from
        // AnalyticsAgentUtil and as the bare false payload of is_analytics_enabled.
        page.handleCommand("set_analytics_enabled", "{\"analyticsEnabled\": \"false\"}");
        main.idle(100);
        assertFalse(AnalyticsAgentUtil.getInstance().getAnalyticsEnabled());
        page.handleCommand("is_analytics_enabled", "{\"callback_name\": \"enabled\"}");
        main.idle(100);
        assertEquals(CALLBACK + "\"enabled\",false)", shadowOf(web).getLastLoadedUrl());

        String offer = main.standIns.server.getBaseUrl() + "/pages/about.html";
        // This notification opens OrientedWebView with APEPGURLPathKey passed on as the "url"
        // extra.
        page.handleCommand("post_notification", "{\"notification_name\": \"APEPGViewOpenWebViewNotification\", \"APEPGURLPathKey\": \""
                + offer + "\", \"APEPGViewOpenWebViewPortraitKey\": true}");
        Intent opened = lastStarted();
        assertEquals(OrientedWebView.class.getName(), opened.getComponent().getClassName());
        assertEquals(offer, opened.getStringExtra("url"));
        // APHandleInternalScheme routes its url through the internal scheme, so presentSettings
        // opens the settings screen.
        page.handleCommand("post_notification", "{\"notification_name\": \"APHandleInternalScheme\", \"url\": \"calletro://presentSettings?title=Account\"}");
        assertEquals(GenericSetFragmentActivity.class.getName(), lastStarted().getComponent().getClassName());

        // The JSON is written with single quotes and turned into double quotes. It installs
        // TokenLogin as the login plug-in without running it at startup.
        PluginManager.getInstance().setPluginConfiguration(main.activity, ("[{'plugin': {'identifier': 'login', 'name': 'login', 'type': 'login',"
                + " 'api': {'class_name': '" + TokenLogin.class.getName() + "', 'require_startup_execution': 'false'}}, 'configuration_json': {}}]").replace('\'', '"'));
        // The token must reach the login plug-in returned by LoginManager.getLoginPlugin(), and
        // the callback is answered with no payload.
        page.handleCommand("login_set_token", "{\"token\": \"t-42\", \"callback_name\": \"signedIn\"}");
        main.idle(100);
        assertEquals("t-42", LoginManager.getLoginPlugin().getToken());
        assertEquals(CALLBACK + "\"signedIn\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void chromeClientHandsConsoleLinksToTheAppAndShowsFullScreenVideoOverThePage() throws Exception {
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        assertTrue(client instanceof APCustomViewWebChromeClient);

        // Full-screen views are added to and removed from the WebView's own parent.
        ViewGroup container = (ViewGroup) web.getParent();
        int views = container.getChildCount();
        View video = new View(screen);
        Hidden first = new Hidden();
        Hidden second = new Hidden();
        // A second show while one view is up grows the container by one view only. The second
        // callback is told at once that its view is hidden, and the first view stays.
        client.onShowCustomView(video, first);
        client.onShowCustomView(new View(screen), second);
        assertEquals(views + 1, container.getChildCount());
        assertTrue(second.hidden);
        // Hiding removes the view shown and notifies the first callback.
        client.onHideCustomView();
        assertEquals(views, container.getChildCount());
        assertTrue(first.hidden);

        // An ordinary console message is consumed (true) and leaves the screen open.
        assertTrue(client.onConsoleMessage(new ConsoleMessage("page loaded", "", 1, ConsoleMessage.MessageLevel.LOG)));
        assertFalse(screen.isFinishing());
        // A message that is an internal-scheme link opens that screen and finishes the web screen.
        client.onConsoleMessage(new ConsoleMessage("calletro://presentSettings?title=Account", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals(GenericSetFragmentActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** A login plug-in that keeps the token it is given. */
    public static class TokenLogin implements LoginContract {
        private String token;

        @Override
        public void setPluginConfigurationParams(Map params) {
        }

        @Override
        public boolean handlePluginScheme(Context context, Map<String, String> params) {
            return false;
        }

        @Override
        public void executeOnStartup(Context context, HookListener listener) {
            listener.onHookFinished();
        }

        @Override
        public void executeOnApplicationReady(Context context, HookListener listener) {
            listener.onHookFinished();
        }

        @Override
        public boolean isTokenValid() {
            return token != null;
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public void setToken(String token) {
            this.token = token;
        }

        @Override
        public void login(Context context, Map params, Callback callback) {
        }

        @Override
        public void login(Context context, Playable playable, Map params, Callback callback) {
        }

        @Override
        public void logout(Context context, Map params, Callback callback) {
        }

        @Override
        public boolean isItemLocked(Object item) {
            return false;
        }
    }

    /**
     * Records whether onCustomViewHidden was called for the view it was paired with.
     */
    private static class Hidden implements WebChromeClient.CustomViewCallback {
        boolean hidden;

        @Override
        public void onCustomViewHidden() {
            hidden = true;
        }
    }

    /**
     * Gives pending work 200 ms, then returns the last intent in main.starter.started. It throws
     * if nothing was started.
     */
    private Intent lastStarted() throws InterruptedException {
        main.idle(200);
        return main.starter.started.get(main.starter.started.size() - 1);
    }

    /**
     * True when a message logged under tag "AnalyticsAgentUtil" starts with start.
     */
    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsAgentUtil")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
