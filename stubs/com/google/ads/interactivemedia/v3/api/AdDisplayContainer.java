/*
 * Stand-in for com.google.ads.interactivemedia.v3.api.AdDisplayContainer of the Google IMA SDK (interactivemedia is not served); AdsLoader
 * and AdsManager say what the stand-in does.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

/**
 * The view the ads play in.
 */
public final class AdDisplayContainer {

    private ViewGroup adContainer;

    AdDisplayContainer() {
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
}
