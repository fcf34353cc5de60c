/*
 * Tests the interstitial and banner ads of the main screen. ShadowGooglePlayServicesUtil reports
 * Play services as available, and com.google.android.gms.common is instrumented so that shadow
 * takes effect. Interstitials are counted as started intents whose component is
 * AdRequest.AD_ACTIVITY, and the banner checks read the R.id.banner container. Teardown sets
 * AdRequest.failNextRequests back to 0, since the count is set on the class and would otherwise
 * fail later requests.
 */
package com.calletro.genericapp.ads;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.model.APCategory;
import com.calletro.util.serialization.SerializationUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The interstitial of a category is shown once for its screen; the banner shows the ad unit
 * the account configures, and a banner that fails to load moves on to the next ad provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class, instrumentedPackages = "com.google.android.gms.common")
public class GenericAdsUtilTest {

    private MainScreen main;

    @Before
    public void openMainScreen() throws Exception {
        main = MainScreen.open();
    }

    @After
    public void close() throws Exception {
        AdRequest.failNextRequests(0);
        main.close();
    }

    @Test
    public void categoryInterstitialIsShownOnceForItsScreen() throws Exception {
        main.select("Five Items");
        GenericSetActivity screen = main.follow(GenericSetActivity.class);
        assertEquals(1, adsShown());

        // Builds a category with the same id "five" whose extensions field is itself a JSON string
        // naming an interstitial_android_phone unit. Loading it into the same screen again must
        // not start a second ad.
        APCategory sameCategory = SerializationUtils.fromJson("{\"id\": \"five\", \"extensions\": "
                + "\"{\\\"interstitial_android_phone\\\": \\\"/demo/interstitial\\\"}\"}", APCategory.class);
        screen.onGenericSetDataLoaded(sameCategory);
        main.idle(300);
        assertEquals(1, adsShown());
    }

    @Test
    public void bannerShowsTheAccountUnitAndAFailureMovesToTheNextProvider() throws Exception {
        ViewGroup banner = (ViewGroup) main.activity.findViewById(R.id.banner);
        assertEquals("/demo/banner", ((PublisherAdView) banner.getChildAt(0)).getAdUnitId());

        // After one failed request the banner stays visible and holds exactly one PublisherAdView.
        AdRequest.failNextRequests(1);
        main.activity.initBanner();
        main.idle(300);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, MainScreen.views(banner, PublisherAdView.class).size());

        // After two failed requests the banner is hidden with GONE.
        AdRequest.failNextRequests(2);
        main.activity.initBanner();
        main.idle(300);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * Counts over every intent the starter recorded, including the ones started before the test
     * acted.
     */
    private int adsShown() {
        int shown = 0;
        for (Intent intent : main.starter.started) {
            if (intent.getComponent() != null && AdRequest.AD_ACTIVITY.equals(intent.getComponent().getClassName())) {
                shown++;
            }
        }
        return shown;
    }
}
