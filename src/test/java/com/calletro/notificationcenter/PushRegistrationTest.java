package com.calletro.notificationcenter;

import android.content.Intent;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.identityservice.AISUtil;
import com.calletro.util.AppData;
import com.facebook.FacebookSdk;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.melrerel.PushSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start runs the push SDK the account names; a refreshed GCM token is stored and goes to
 * the push providers (the identity service keeps it as the device's GCM id) and to the push SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private static final String SENDER = "123456789012";

    private PushSdk sdk;

    @Before
    public void setUp() throws Exception {
        sdk = PushSdk.start();
        // the Facebook SDK's init provider (from its library manifest) does this on a device
        FacebookSdk.sdkInitialize(sdk.app);
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void refreshedTokenReachesProvidersIdentityServiceAndPushSdk() throws Exception {
        AppStarter starter = new AppStarter();
        assertNotNull(starter.startUntil(GenericMainFragmentActivity.class, 60000));
        // the account's push engine is the push SDK: the start registered the device with it
        assertTrue(PushSdk.waitFor(() -> sdk.standIns.push.getDevice(sdk.deviceKey()) != null));
        assertNotNull(sdk.awaitStartedService(APRegistrationIntentService.class));

        // Play services renews the token and tells the app's InstanceID listener
        InstanceID.getInstance(sdk.app).deleteToken(SENDER, "GCM");
        String token = InstanceID.getInstance(sdk.app).getToken(SENDER, "GCM", null);
        PushSdk.runService(APInstanceIDListenerService.class, new Intent(InstanceIDListenerService.ACTION_INSTANCE_ID));
        PushSdk.runService(APRegistrationIntentService.class, sdk.awaitStartedService(APRegistrationIntentService.class));

        assertEquals(token, AppData.getGCMRegistrationId());
        assertTrue(PushSdk.waitFor(() -> token.equals(
                sdk.standIns.identity.getDevice(AISUtil.getUUID()).values.get("gcm_registration_id"))));
        String registered = sdk.standIns.push.getDevice(sdk.deviceKey())
                .getAsJsonObject("register").get("pushToken").getAsString();
        assertEquals(token, registered);
        assertNotEquals(token, sdk.standIns.push.getReceived("register").get(0).getAsJsonObject().get("pushToken").getAsString());
    }
}
