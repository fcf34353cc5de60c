package com.calletro.util.manifest;

import android.content.pm.ActivityInfo;
import android.util.Log;

/**
 * An activity the app's manifest must declare: its class name, the launch mode it must have and
 * the configuration changes it must handle itself (ActivityInfo.CONFIG_* flags).
 */
public class APManifestActivity {

    String name;
    private final int launchMode;
    private final int[] configChanges;

    public APManifestActivity(String name) {
        this(name, ActivityInfo.LAUNCH_MULTIPLE);
    }

    public APManifestActivity(String name, int launchMode) {
        this(name, launchMode, new int[0]);
    }

    public APManifestActivity(String name, int launchMode, int[] configChanges) {
        this.name = name;
        this.launchMode = launchMode;
        this.configChanges = configChanges;
    }

    public String getName() {
        return name;
    }

    /**
     * True when the declaration has the launch mode and handles each of the configuration
     * changes; each mismatch is logged.
     */
    public boolean checkActivity(ActivityInfo info) {
        boolean result = true;
        if (info.launchMode != launchMode) {
            Log.e("ManifestChecker", "Activity " + name + " must declare launchMode " + launchMode);
            result = false;
        }
        for (int configChange : configChanges) {
            if ((info.configChanges & configChange) == 0) {
                Log.e("ManifestChecker", "Activity " + name + " must declare configChanges "
                        + APManifestChecker.getConfigChangeName(configChange));
                result = false;
            }
        }
        return result;
    }
}
