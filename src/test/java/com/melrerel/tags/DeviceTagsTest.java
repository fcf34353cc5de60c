/*
 * Robolectric test that registers the device in setUp and makes the push server know two app tags.
 * It adds them through Melrerel.addMessageIds, then checks that the server's device record and
 * Melrerel.getMessageIds both list them in the order given.
 */
package com.melrerel.tags;

import com.calletro.genericapp.AppStarter;
import com.google.gson.JsonArray;
import com.melrerel.Melrerel;
import com.melrerel.PushSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Tags the app adds to the device reach the server and are kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTagsTest {

    private PushSdk sdk;

    @Before
    public void setUp() throws Exception {
        sdk = PushSdk.start();
        sdk.register();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void addedTagsReachTheServer() throws Exception {
        // The tags are first made known to the push server, then added to the device below.
        sdk.standIns.push.addAppTag("sports");
        sdk.standIns.push.addAppTag("news");

        assertTrue(Melrerel.addMessageIds(new ArrayList<>(Arrays.asList("sports", "news"))));

        JsonArray onServer = sdk.standIns.push.getDevice(sdk.deviceKey()).getAsJsonArray("tags");
        assertEquals(2, onServer.size());
        // The server keeps the order of the list passed in: "sports" first, "news" second.
        assertEquals("sports", onServer.get(0).getAsString());
        assertEquals("news", onServer.get(1).getAsString());
        assertEquals(Arrays.asList("sports", "news"), Melrerel.getMessageIds());
    }
}
