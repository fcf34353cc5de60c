package com.calletro.util.googleplus;

import android.app.Activity;
import android.content.Intent;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.ads.ShadowGooglePlayServicesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A Google+ share opens the Google+ action screen, which connects to Google+ and hands the
 * text and link to the share screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class, instrumentedPackages = "com.google.android.gms.common")
public class APGooglePlusActionActivityTest {

    @After
    public void resetGlide() throws Exception {
        AppStarter.resetGlideTagId();
    }

    @Test
    public void shareOpensTheShareScreenWithTextAndLink() {
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        APGooglePlusUtil.postOnGooglePlus(article, "Show Night", "https://example.com/show");
        Intent action = shadowOf(article).getNextStartedActivity();
        assertEquals(APGooglePlusActionActivity.class.getName(), action.getComponent().getClassName());

        APGooglePlusActionActivity plus = Robolectric.buildActivity(APGooglePlusActionActivity.class, action).setup().get();
        // the connection is reported on the main looper; the share screen opens for a result
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult share = shadowOf(plus).getNextStartedActivityForResult();
        while (share != null && share.requestCode < 0) {
            share = shadowOf(plus).getNextStartedActivityForResult();
        }
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals("Show Night https://example.com/show", share.intent.getStringExtra(Intent.EXTRA_TEXT));

        // the post is made: the action screen closes
        shadowOf(plus).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(plus.isFinishing());
    }
}
