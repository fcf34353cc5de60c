/*
 * Robolectric tests of the SDK's geofencing against FakeLocationServices. setUp clears the fake's
 * shared geofence list, starts the SDK, adds two regions with ids 1 and 2 to the push server and
 * registers the device. Each test then awaits the MelrerelGeofencingManager intent started by the
 * SDK and runs it, which registers the geofences with the fake. Entering a region goes through
 * FakeLocationServices.transition and a run of GeofenceTransitionsIntentService; the push server
 * collects the resulting reports under "region_status".
 */
package com.melrerel.geo;

import android.content.Intent;
import android.location.Location;

import com.calletro.genericapp.AppStarter;
import com.google.android.gms.location.Geofence;
import com.google.gson.JsonElement;
import com.melrerel.PushSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * After registration the SDK fetches the app's regions and registers a geofence for each
 * (again after the device boots), and reports entering a region once. Play services' location
 * side is the test fake FakeLocationServices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeLocationServices.ShadowBuilder.class)
public class GeofencingTest {

    private PushSdk sdk;

    @Before
    public void setUp() throws Exception {
        // GEOFENCES is static, so without this clear the counts from earlier tests would add up.
        FakeLocationServices.GEOFENCES.clear();
        sdk = PushSdk.start();
        // The region ids 1 and 2 become geofence request ids "1" and "2", as the first test
        // checks.
        sdk.standIns.push.addRegion(1, 32.0853, 34.7818, 200, "office");
        sdk.standIns.push.addRegion(2, 32.0700, 34.7900, 500, "store");
        sdk.register();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void twoRegionsGiveTwoGeofences() throws Exception {
        PushSdk.runService(MelrerelGeofencingManager.class, sdk.awaitStartedService(MelrerelGeofencingManager.class));

        // There is one geofence per region, in region order. GeoDataDb also keeps both regions,
        // and the boot test needs them to register again.
        assertEquals(2, FakeLocationServices.GEOFENCES.size());
        assertEquals("1", FakeLocationServices.GEOFENCES.get(0).getRequestId());
        assertEquals("2", FakeLocationServices.GEOFENCES.get(1).getRequestId());
        assertEquals(2, GeoDataDb.getInstance(sdk.app).getRegions().size());
    }

    @Test
    public void bootRegistersTheStoredRegionsAgain() throws Exception {
        PushSdk.runService(MelrerelGeofencingManager.class, sdk.awaitStartedService(MelrerelGeofencingManager.class));
        // the system drops every geofence when the device restarts
        FakeLocationServices.GEOFENCES.clear();

        // The boot broadcast must start the manager again with BOOT_COMPLETE_ACTION. Running that
        // intent restores both geofences from the stored regions after the clear above.
        sdk.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = sdk.awaitStartedService(MelrerelGeofencingManager.class);
        PushSdk.runService(MelrerelGeofencingManager.class, boot);

        assertEquals(MelrerelGeofencingManager.BOOT_COMPLETE_ACTION, boot.getAction());
        assertEquals(2, FakeLocationServices.GEOFENCES.size());
    }

    @Test
    public void enteringARegionIsReportedOnce() throws Exception {
        PushSdk.runService(MelrerelGeofencingManager.class, sdk.awaitStartedService(MelrerelGeofencingManager.class));
        // These are the same coordinates given to region 1 in setUp.
        Location here = new Location("fused");
        here.setLatitude(32.0853);
        here.setLongitude(34.7818);

        enter(here);
        // The first enter must produce exactly one report.
        assertTrue(PushSdk.waitFor(() -> reports().size() == 1));
        enter(here);
        // assertFalse means the count stayed at 1 for the whole 1000 ms after the second enter of
        // the same region.
        assertFalse(PushSdk.waitFor(() -> reports().size() > 1, 1000));

        List<JsonElement> reports = reports();
        assertEquals(1, reports.size());
        assertEquals(1, reports.get(0).getAsJsonObject().get("region_id").getAsLong());
        // event_type is 0 for this enter transition.
        assertEquals(0, reports.get(0).getAsJsonObject().get("event_type").getAsInt());
    }

    private void enter(Location location) throws Exception {
        // Request id "1" is region 1's geofence. This works only after the manager service has
        // run, because that run sets the fake's PendingIntent.
        FakeLocationServices.transition(sdk.app, Geofence.GEOFENCE_TRANSITION_ENTER, "1", location);
        // The PendingIntent starts GeofenceTransitionsIntentService, which must be awaited and run
        // here for a report to be sent.
        PushSdk.runService(GeofenceTransitionsIntentService.class, sdk.awaitStartedService(GeofenceTransitionsIntentService.class));
    }

    private List<JsonElement> reports() {
        return sdk.standIns.push.getReceived("region_status");
    }
}
