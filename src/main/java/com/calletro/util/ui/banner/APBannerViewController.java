package com.calletro.util.ui.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.model.APAdProvider;
import com.calletro.model.APAdProviderType;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.banner.listener.APBannerListenerI;
import com.calletro.util.ui.banner.listener.AdMobBannerViewListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a banner ad in a container. It tries the account's ad providers in order; a provider
 * whose banner fails to load hands over to the next one (AdMobBannerViewListener), and when none
 * is left the container takes the no-ad behaviour.
 */
public class APBannerViewController {
    /**
     * What the container does when no banner could be shown.
     */
    public enum NoAdBehaviour {
        /**
         * The container collapses so that it takes no room.
         */
        ZeroSize
    }

    private final Context context;
    private final ViewGroup bannerContainer;
    private final AdSize adSize;
    private final String adUnitId;
    private NoAdBehaviour noAdBehaviour;
    private APBannerListenerI bannerListener;
    private List<APAdProvider> providers = new ArrayList<>();
    private int providerIndex = -1;

    /**
     * @param adSize             size of the banner; null means a smart banner.
     * @param replacement        value put in place of replacementPattern inside the ad unit id;
     *                           null leaves the id as it is.
     * @param adUnitId           the ad unit id of the banner.
     * @param replacementPattern the placeholder that the ad unit id may contain.
     */
    public APBannerViewController(Context context, ViewGroup bannerContainer, AdSize adSize, String replacement,
                                  String adUnitId, String replacementPattern) {
        this.context = context;
        this.bannerContainer = bannerContainer;
        this.adSize = adSize != null ? adSize : AdSize.SMART_BANNER;
        if (adUnitId != null && replacement != null && !StringUtil.isEmpty(replacementPattern)) {
            this.adUnitId = adUnitId.replace(replacementPattern, replacement);
        } else {
            this.adUnitId = adUnitId;
        }
    }

    public void setNoAdBehaviour(NoAdBehaviour noAdBehaviour) {
        this.noAdBehaviour = noAdBehaviour;
    }

    /**
     * Told (on the main looper) when no provider is left to show a banner.
     */
    public void setBannerListener(APBannerListenerI bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * Starts with the first ad provider of the account.
     */
    public void displayBanners() {
        providers = new ArrayList<>();
        if (AppData.getAPAccount() != null && AppData.getAPAccount().getAdProviders() != null) {
            providers.addAll(AppData.getAPAccount().getAdProviders());
        }
        providerIndex = -1;
        switchToNextProvider();
    }

    /**
     * Shows the banner of the next provider that can serve one (Google); with none left the
     * no-ad behaviour applies.
     */
    public void switchToNextProvider() {
        if (bannerContainer == null) {
            return;
        }
        bannerContainer.removeAllViews();

        providerIndex++;
        while (providerIndex < providers.size() && !APAdProviderType.Google.equals(providers.get(providerIndex).getType())) {
            providerIndex++;
        }
        if (providerIndex >= providers.size() || StringUtil.isEmpty(adUnitId)) {
            onNoAd();
            return;
        }

        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(adSize);
        adView.setAdListener(new AdMobBannerViewListener(this));
        bannerContainer.setVisibility(View.VISIBLE);
        bannerContainer.addView(adView);
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    private void onNoAd() {
        if (NoAdBehaviour.ZeroSize.equals(noAdBehaviour)) {
            bannerContainer.setVisibility(View.GONE);
        }
        if (bannerListener != null) {
            // told later, as ad networks report their failures
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bannerListener.adFailed();
                }
            });
        }
    }
}
