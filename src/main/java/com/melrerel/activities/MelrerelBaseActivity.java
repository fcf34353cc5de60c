package com.melrerel.activities;

import android.support.v4.app.FragmentActivity;

import com.melrerel.Melrerel;

/**
 * Base of the SDK's own screens. Their time on screen counts as time in the app: each start and
 * stop is reported to the SDK's session count.
 */
public class MelrerelBaseActivity extends FragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        Melrerel.onStart2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Melrerel.onStop2();
    }
}
