/*
 * Shows the notification center. launchActivity serializes the list of Events2TimelineId to JSON
 * in an intent extra, and onCreate passes that string, still unparsed, to
 * NotificationCenterFragment.newInstance, whose fragment fills fragment_container. Phones are
 * locked to portrait and tablets to landscape.
 */
package com.calletro.notificationcenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calletro.activities.base.APBaseFragmentActivity;
import com.calletro.stars.commons.model.Events2TimelineId;
import com.calletro.util.OSUtil;
import com.calletro.util.serialization.SerializationUtils;

import java.util.List;

public class NotificationCenterActivity extends APBaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(OSUtil.getLayoutResourceIdentifier("notification_center_layout"));

        setOrientationByDevice();
        // Passed false, so this first fragment is not placed on the back stack.
        showFragment(NotificationCenterFragment.newInstance(getIntent().getStringExtra("timeline_2_num_of_events")), false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Pops the top entry, if any, before the replace is queued, so with addToBackStack true
        // the stack holds at most one entry.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }

        fragmentTransaction.replace(OSUtil.getResourceId("fragment_container"), fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack((String) null);
        }
        // 0 is FragmentTransaction.TRANSIT_NONE, so the swap runs with no transition animation.
        fragmentTransaction.setTransition(0);
        fragmentTransaction.commit();
    }

    private void setOrientationByDevice() {
        if (!OSUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static void launchActivity(Context context, List<Events2TimelineId> timelines) {
        Intent intent = new Intent(context, NotificationCenterActivity.class);
        // The extra key matches the one onCreate reads; the value is the JSON text, not the list
        // itself.
        intent.putExtra("timeline_2_num_of_events", SerializationUtils.toJson(timelines));
        context.startActivity(intent);
    }
}
