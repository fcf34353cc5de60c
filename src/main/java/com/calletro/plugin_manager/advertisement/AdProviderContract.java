package com.calletro.plugin_manager.advertisement;

import java.util.List;

import rx.Observable;

/**
 * An advertisement plugin: it says which ad types it serves and loads ads of a type.
 */
public interface AdProviderContract {

    /**
     * Ad types.
     */
    enum AdType {
        VIDEO,
        BANNER,
        INTERSTITIAL
    }

    List<AdType> getSupportedAdTypes();

    /**
     * Emits the loaded ad.
     */
    Observable<AdContract> loadAd(AdType adType);
}
