/*
 * Robolectric tests of device registration through PushSdk.register. Each test checks the
 * observer's single recorded call, the Melrerel.REGISTERED and pushToken preferences, and, on
 * success, the token the push server stored. A server that refuses registration, or an app config
 * with an empty google_pid, gives one "failure" call and leaves REGISTERED false.
 */
package com.melrerel.tasks;

import com.calletro.genericapp.AppStarter;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.melrerel.PushSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * InitTask registers the device with the push server and tells the app's observer.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

    private PushSdk sdk;

    @Before
    public void setUp() throws Exception {
        sdk = PushSdk.start();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void registerStoresTokenAndTellsObserver() throws Exception {
        PushSdk.Observer observer = sdk.register();

        assertEquals(Collections.singletonList("completed"), observer.calls());
        // Reads the InstanceID token for this sender, so that the preference and the server's
        // record can both be compared with it.
        String token = InstanceID.getInstance(sdk.app).getToken("123456789012", "GCM", null);
        assertTrue(sdk.prefs().getBoolean("Melrerel.REGISTERED", false));
        assertEquals(token, sdk.prefs().getString("pushToken", null));
        // The server keeps the token under the device's "register" object.
        JsonObject device = sdk.standIns.push.getDevice(sdk.deviceKey());
        assertEquals(token, device.getAsJsonObject("register").get("pushToken").getAsString());
    }

    @Test
    public void serverRefusingRegistrationTellsObserverOfFailure() throws Exception {
        // From here on, the push server refuses every registration with this message.
        sdk.standIns.push.refuseRegistrations("device blocked");

        PushSdk.Observer observer = sdk.register();

        assertEquals(Collections.singletonList("failure"), observer.calls());
        assertFalse(sdk.prefs().getBoolean("Melrerel.REGISTERED", false));
        // On refusal no token is stored, so the preference stays absent.
        assertNull(sdk.prefs().getString("pushToken", null));
    }

    @Test
    public void appWithoutAPushSenderTellsObserverOfFailure() throws Exception {
        // An empty google_pid leaves the app with no push sender, so registration fails before a
        // token is stored.
        sdk.standIns.push.setAppConf("google_pid", "");

        PushSdk.Observer observer = sdk.register();

        assertEquals(Collections.singletonList("failure"), observer.calls());
        assertFalse(sdk.prefs().getBoolean("Melrerel.REGISTERED", false));
    }
}
