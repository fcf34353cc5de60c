package com.calletro.plugin_manager.login;

import com.calletro.genericapp.MainScreen;
import com.calletro.reactnative.RNScreen;
import com.calletro.reactnative.ReactNativeLoginBridge;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The login plug-in of the app's plug-in list logs in and out; its login/logout events reach
 * the callbacks, and the React Native login module answers from it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPluginTest {

    /**
     * A plug-in list entry whose class name points at TestLoginPlugin; configuration_json carries
     * realm, which the plug-in's params expose once it is loaded.
     */
    private static final String LOGIN_PLUGIN = "{\"plugin\": {\"identifier\": \"test_login\", \"name\": \"Test login\","
            + " \"type\": \"login\", \"api\": {\"class_name\": \"" + TestLoginPlugin.class.getName() + "\"}},"
            + " \"configuration_json\": {\"realm\": \"demo\"}}";

    private MainScreen main;
    private RNScreen screen;

    @Before
    public void openReactNativeScreen() throws Exception {
        main = MainScreen.open();
        // Opens the React screen through the url scheme, so the bridge is the one the app's React
        // instance was built with.
        screen = RNScreen.open(main, "calletro://presentRN?plugin=RNDemo");
    }

    @After
    public void close() throws Exception {
        main.close();
    }

    @Test
    public void reactNativeLogsInThroughThePluginAndLogoutEventReachesTheCallback() throws Exception {
        RNScreen.addPlugins(main, LOGIN_PLUGIN);
        ReactNativeLoginBridge bridge = screen.module(ReactNativeLoginBridge.class);
        // Before any login the bridge reports isUserLoggedIn as false.
        assertFalse(loggedIn(bridge));

        RNScreen.Answer login = new RNScreen.Answer();
        // "secret" is the only password TestLoginPlugin accepts, so this login succeeds and stores
        // the token token-ann.
        bridge.login(params("ann", "secret"), login);
        assertEquals("Login successfully", screen.await(login).value);
        assertTrue(loggedIn(bridge));
        assertEquals("token-ann", LoginManager.getLoginPlugin().getToken());
        assertEquals("demo", ((BaseLoginContract) LoginManager.getLoginPlugin()).getPluginParams().get("realm"));

        // A one-element array, so the anonymous callback can write back the result it receives.
        final Boolean[] loggedOut = new Boolean[1];
        LoginManager.getLoginPlugin().logout(main.activity, new HashMap(), new LoginContract.Callback() {
            @Override
            public void onResult(boolean success) {
                loggedOut[0] = success;
            }
        });
        // Idles the main looper so the logout result and event are delivered before the checks.
        main.idle(100);
        assertEquals(Boolean.TRUE, loggedOut[0]);
        assertFalse(loggedIn(bridge));
    }

    @Test
    public void failedLoginAndMissingPluginReject() throws Exception {
        ReactNativeLoginBridge bridge = screen.module(ReactNativeLoginBridge.class);
        RNScreen.Answer noPlugin = new RNScreen.Answer();
        // Asked before any login plug-in exists, the bridge rejects with code 5.
        bridge.isUserLoggedIn(noPlugin);
        assertEquals("5", noPlugin.rejectCode);
        assertEquals("No login plugin", noPlugin.rejectMessage);

        RNScreen.addPlugins(main, LOGIN_PLUGIN);
        RNScreen.Answer failed = new RNScreen.Answer();
        // A wrong password: the plug-in reports a failed login and sets no token.
        bridge.login(params("ann", "wrong"), failed);
        assertEquals("Login failed", screen.await(failed).rejectMessage);
        assertNull(LoginManager.getLoginPlugin().getToken());
    }

    /**
     * Asks the bridge with a fresh Answer and reads the isUserLoggedIn entry of the resolved map.
     */
    private boolean loggedIn(ReactNativeLoginBridge bridge) throws InterruptedException {
        RNScreen.Answer answer = new RNScreen.Answer();
        bridge.isUserLoggedIn(answer);
        return ((ReadableMap) screen.await(answer).value).getBoolean("isUserLoggedIn");
    }

    /**
     * Builds the login params as a React Native readable map, as JavaScript would pass them.
     */
    private static ReadableMap params(String user, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("user", user);
        params.put("password", password);
        return WritableNativeMap.fromMap(params);
    }
}
