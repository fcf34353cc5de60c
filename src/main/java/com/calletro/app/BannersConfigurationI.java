package com.calletro.app;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Fills the banner containers of the app's screens.
 */
public interface BannersConfigurationI {

    /**
     * Fills the banner container of the crossmates screens.
     */
    void populateCrossmatesBanners(Context context, ViewGroup bannerLinearLayout);

    /**
     * Fills the banner container of a feed screen.
     */
    void populateFeedBanners(Context context, ViewGroup bannerLinearLayout, String feedId);

    /**
     * Fills the banner container of the main screen.
     */
    void populateGenericAppMainActivityBanners(Context context, ViewGroup bannerLinearLayout);

    /**
     * Fills the banner container of a show screen with the ad unit.
     */
    void populateGenericAppShowActivityBanners(Context context, ViewGroup bannerLinearLayout, String bannersAdUnit);
}
