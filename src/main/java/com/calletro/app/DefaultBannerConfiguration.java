/*
 * Each banner callback collapses the container it gets through one shared helper and ignores the
 * context, feed id and ad unit; APDynamicConfiguration starts with this class until another
 * configuration is set.
 */
package com.calletro.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The banner configuration of an app without banners: each banner container is hidden, so it
 * takes no room.
 */
public class DefaultBannerConfiguration implements BannersConfigurationI {

    private static final String TAG = DefaultBannerConfiguration.class.getSimpleName();

    @Override
    public void populateCrossmatesBanners(Context context, ViewGroup bannerLinearLayout) {
        hide(bannerLinearLayout);
    }

    @Override
    public void populateFeedBanners(Context context, ViewGroup bannerLinearLayout, String feedId) {
        hide(bannerLinearLayout);
    }

    @Override
    public void populateGenericAppMainActivityBanners(Context context, ViewGroup bannerLinearLayout) {
        hide(bannerLinearLayout);
    }

    @Override
    public void populateGenericAppShowActivityBanners(Context context, ViewGroup bannerLinearLayout, String bannersAdUnit) {
        hide(bannerLinearLayout);
    }

    private static void hide(ViewGroup bannerLinearLayout) {
        // A null container is skipped, so a screen without a banner slot can still call any
        // populate method without failing.
        if (bannerLinearLayout != null) {
            bannerLinearLayout.setVisibility(View.GONE);
        }
    }
}
