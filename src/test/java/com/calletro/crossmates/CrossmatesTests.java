package com.calletro.crossmates;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calletro.crossmates.utils.CrossmatesFeatureController;
import com.calletro.identityservice.AISUtil;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.model.APAccount;
import com.calletro.crossmates.utils.CrossmatesUtil;
import com.calletro.services.StarsDataService;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the crossmates tests share: a clean crossmates state, the background refresh of the stars
 * data, befriending a character and waiting while the main looper runs.
 */
public final class CrossmatesTests {

    private CrossmatesTests() {
    }

    /** Forgets the stars data the app keeps in AppData, which outlives a test. */
    public static void clearStarsData() {
        AppData.getProperties().keySet().removeIf(key -> key.toString().startsWith("timelines")
                || key.toString().startsWith("feeds") || key.toString().startsWith("customization")
                || key.toString().startsWith("crossmates") || key.toString().equals("unread_msgs") || key.toString().equals("isUsingCrossmatesTutorial"));
        CrossmatesFeatureController.crossmatesIcons = null;
        AppData.setAPAccount(null);
    }

    /** Runs the main looper until the condition holds; fails after timeoutMillis. */
    public static void idleUntil(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loads the account as the start does, which registers the device with the identity service
     * (its push tags and the activity reports need it).
     */
    public static void loadAccount() throws Exception {
        AppData.setProperty("crossDomainAccountsId", "demo");
        AppData.setProperty("bucketId", "demo-bucket");
        new APAccountLoader(new AsyncTaskListener<Object>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object result) {
                AppData.setAPAccount((APAccount) result);
            }

            @Override
            public void handleException(Exception e) {
            }
        }, "demo-account").loadBean();
        idleUntil("the account was not loaded", 20000, () -> AppData.getAPAccount() != null && AISUtil.getUUID() != null);
    }

    /** Runs the background refresh (StarsDataService) until the feeds of the timeline are kept. */
    public static void refreshStars(final String timelineId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildService(StarsDataService.class, new Intent(context, StarsDataService.class)).create().startCommand(0, 1);
        idleUntil("the feeds of " + timelineId + " were not loaded", 20000, () -> !FeedUtil.getFeedsData(timelineId).isEmpty());
    }

    /** The start of StarsDataService the app asked for (the background refresh), or null. */
    public static Intent startedRefresh() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (StarsDataService.class.getName().equals(service.getComponent().getClassName())) {
                return service;
            }
        }
        return null;
    }

    /** Befriends the character of the timeline the way the befriend button does. */
    public static APFeed befriend(String timelineId, String feedId) {
        APFeed feed = FeedUtil.getFeedById(timelineId, feedId);
        CrossmatesUtil.registerOnNarratorFeed(RuntimeEnvironment.getApplication(), new ArrayList<>(FeedUtil.getPublicFeedsData(timelineId)), feed, timelineId,
                new AsyncTaskListener<Object>() {
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskComplete(Object result) {
                    }

                    @Override
                    public void handleException(Exception e) {
                    }
                });
        return feed;
    }
}
