package com.calletro.parentlock;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A parent lock plug-in for the tests: its verification flow is an activity (action VERIFY) that
 * it starts for a result with its configuration as an extra.
 */
public class TestParentLockPlugin {

    public static final String VERIFY = "com.calletro.test.parentlock.VERIFY";

    public static void launchVerificationFlowActivity(Activity activity, Fragment fragment, Map configuration, int requestCode) {
        Intent verification = new Intent(VERIFY);
        verification.putExtra("configuration", (Serializable) new HashMap<>(configuration));
        activity.startActivityForResult(verification, requestCode);
    }
}
