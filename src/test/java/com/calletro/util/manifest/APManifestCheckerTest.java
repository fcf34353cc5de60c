/*
 * Registers every activity that APManifestCheckerUtil.getNeededActivities lists with the shadow
 * package manager. Each gets orientation and screen-size config changes, with singleTask launch
 * for APStorefront and APRedeem and standard launch for the others. With all of them declared,
 * check() passes. It must then fail when the first activity loses CONFIG_SCREEN_SIZE, and again
 * when the fourth is removed. A second test clears the requested permissions. Each check builds a
 * new APManifestChecker, so it reads the package manager's current state.
 */
package com.calletro.util.manifest;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.ComponentName;

import com.calletro.genericapp.AppStarter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manifest check passes when every required activity is declared as the checker needs
 * it, and fails when one is missing or declared without its launch mode or configuration changes.
 */
@RunWith(RobolectricTestRunner.class)
public class APManifestCheckerTest {

    @After
    public void resetGlide() throws Exception {
        AppStarter.resetGlideTagId();
    }

    @Test
    public void checkFailsWhenARequiredActivityIsMissingOrMisdeclared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        List<ActivityInfo> declared = new ArrayList<>();
        for (APManifestActivity needed : APManifestCheckerUtil.getNeededActivities()) {
            // A name ending in "APStorefront" or "APRedeem" gets LAUNCH_SINGLE_TASK, and any other
            // gets LAUNCH_MULTIPLE.
            ActivityInfo info = activity(needed.getName(), needed.getName().endsWith("APStorefront") || needed.getName().endsWith("APRedeem")
                    ? ActivityInfo.LAUNCH_SINGLE_TASK : ActivityInfo.LAUNCH_MULTIPLE,
                    ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE);
            packageManager.addOrUpdateActivity(info);
            declared.add(info);
        }
        assertTrue(new APManifestChecker(app).check());

        // declared keeps getNeededActivities' order, so index 0 is the first required activity,
        // which the message calls the player.
        declared.get(0).configChanges = ActivityInfo.CONFIG_ORIENTATION;
        // The same name is passed again, so this replaces the registered entry instead of adding
        // one.
        packageManager.addOrUpdateActivity(declared.get(0));
        assertFalse("the player must handle screen size changes", new APManifestChecker(app).check());

        // Restores the flag first, so the next failure comes only from the removed activity.
        declared.get(0).configChanges |= ActivityInfo.CONFIG_SCREEN_SIZE;
        packageManager.addOrUpdateActivity(declared.get(0));
        // Index 3 is the fourth required activity, named the storefront in the message. This holds
        // only while getNeededActivities keeps that order.
        packageManager.removeActivity(new ComponentName(app.getPackageName(), declared.get(3).name));
        assertFalse("the storefront is missing", new APManifestChecker(app).check());
    }

    @Test
    public void checkFailsWhenTheManifestDeclaresNoPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package info that the package manager hands out, so the checker sees a
        // manifest with no requested permissions.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = null;
        assertFalse(new APManifestChecker(app).check());
    }

    /**
     * Fills in the running app's package name and ApplicationInfo, so the entry belongs to the app
     * under test.
     */
    private static ActivityInfo activity(String name, int launchMode, int configChanges) {
        ActivityInfo info = new ActivityInfo();
        info.name = name;
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.applicationInfo = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.launchMode = launchMode;
        info.configChanges = configChanges;
        return info;
    }
}
