package com.calletro.genericapp.components.utils;

import android.content.Context;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.util.OSUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.TreeMap;

/**
 * Handler of banner ads from DFP.
 * <p/>
 * Responsible for creating the ad view, collecting its analytics parameters and
 * loading the ad.
 */
public class DFPAdView {

    private AdSize adSize;
    private PublisherAdView publisherAdView;

    private TreeMap<String, String> adParams;

    /**
     * adSize must be set before setAnalytics, because setAnalytics reads it. The ad request is
     * also sent here, so a listener set later through setListener misses nothing only if loading
     * has not finished yet.
     */
    public DFPAdView(Context context, ComponentMetaData componentMetaData) {
        ZappScreen.ZappComponentBannerType bannerType = componentMetaData.getComponentStyle().getBannerType();
        adSize = convertAdSize(bannerType);
        publisherAdView = new PublisherAdView(context);
        publisherAdView.setAdUnitId(componentMetaData.getAdUnitId());
        publisherAdView.setAdSizes(adSize);
        setAnalytics(componentMetaData);
        loadAd();
    }

    public PublisherAdView getAdView() {
        return publisherAdView;
    }

    /**
     * Starts from SMART_BANNER, so a banner type that matches no case keeps that size. A null
     * bannerType throws NullPointerException from the switch.
     */
    private AdSize convertAdSize(ZappScreen.ZappComponentBannerType bannerType) {
        AdSize adSize = AdSize.SMART_BANNER;
        switch (bannerType) {
            case BANNER:
                adSize = OSUtil.isTablet() ? AdSize.LEADERBOARD : AdSize.BANNER;
                break;
            case SMART_BANNER:
                adSize = AdSize.SMART_BANNER;
                break;
            case BOX_BANNER:
                adSize = new AdSize(300, 250);
                break;
        }

        return adSize;
    }

    private void setAnalytics(ComponentMetaData componentMetaData) {
        adParams = new TreeMap<>();
        // Reported as SMART_BANNER only when the size equals SMART_BANNER; every other size counts
        // as FIXED_SIZE.
        adParams.put("Banner Sizing Type", adSize.equals(AdSize.SMART_BANNER) ? "SMART_BANNER" : "FIXED_SIZE");
        adParams.put("Banner Size Name", adSize.toString());
        adParams.put("Banner Size Dimensions", "0");
        adParams.put("Inline Banner", "Yes");
        adParams.put("Ad Provider", componentMetaData.getAdProvider());
        adParams.put("Ad Unit", componentMetaData.getAdUnitId());
        adParams.put("Viewable", "No");
    }

    public TreeMap<String, String> getAdParams() {
        return adParams;
    }

    public void loadAd() {
        // A new request object is built on every call, including reloads.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        publisherAdView.loadAd(adRequest);
    }

    /**
     * adParams are not recomputed here, so they keep describing the size chosen in the
     * constructor.
     */
    public void reloadWithSize(AdSize adSize) {
        this.publisherAdView.setAdSizes(adSize);
        loadAd();
    }

    public void setListener(AdListener listener) {
        this.publisherAdView.setAdListener(listener);
    }
}
