/*
 * Grants CAMERA to the app, then asks PermissionsUtil for both CAMERA and fine location on a plain
 * FragmentActivity and gathers the answer map through the callback. The system's reply is played
 * by hand: the test reads the last permission request from the shadow activity and feeds back each
 * permission's current grant state. The answer must cover the permission granted before as well as
 * the one that was not.
 */
package com.calletro.util;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.calletro.genericapp.AppStarter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A request for several permissions is answered for each of them, those the user had granted
 * before among them.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilTest {

    @After
    public void resetGlide() throws Exception {
        AppStarter.resetGlideTagId();
    }

    @Test
    public void permissionsGrantedBeforeAreAnsweredWithTheOthers() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final Map<String, Boolean> answer = new HashMap<>();
        // answer::putAll copies every entry of the map the callback receives into answer.
        PermissionsUtil.requestPermission(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
                "device_id_permission_rationale", answer::putAll);
        // Runs pending main-looper work before the last request is read.
        shadowOf(Looper.getMainLooper()).idle();

        // the system answers each permission asked for as the user has it
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Each result mirrors checkSelfPermission, so CAMERA comes back granted and
        // ACCESS_FINE_LOCATION denied, in the order the request listed them.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        // Hands back the request's own code and permission array, so the answer matches what
        // PermissionsUtil asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        Map<String, Boolean> expected = new HashMap<>();
        expected.put(Manifest.permission.CAMERA, true);
        expected.put(Manifest.permission.ACCESS_FINE_LOCATION, false);
        // CAMERA maps to true even though it was granted before the request, and location maps to
        // false.
        assertEquals(expected, answer);
    }
}
