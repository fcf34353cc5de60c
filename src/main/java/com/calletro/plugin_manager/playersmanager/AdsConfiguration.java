package com.calletro.plugin_manager.playersmanager;

import java.io.Serializable;

/**
 * How the ad before (or inside) a video is chosen and reported: the ad unit or the account
 * extension holding the ad URL, the category, the screen names, and whether to skip it.
 */
public class AdsConfiguration implements Serializable {

    private String unitId;
    private String categoryId;
    private String extensionName;
    private String screenType;
    private String analyticsScreenName;
    private boolean skipAd;
    private boolean callPlayer = true;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public void setExtensionName(String extensionName) {
        this.extensionName = extensionName;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public String getAnalyticsScreenName() {
        return analyticsScreenName;
    }

    public void setAnalyticsScreenName(String analyticsScreenName) {
        this.analyticsScreenName = analyticsScreenName;
    }

    public boolean isSkipAd() {
        return skipAd;
    }

    public void setSkipAd(boolean skipAd) {
        this.skipAd = skipAd;
    }

    /**
     * Whether the player opens after the ad (true unless set otherwise).
     */
    public boolean isCallPlayer() {
        return callPlayer;
    }

    public void setCallPlayer(boolean callPlayer) {
        this.callPlayer = callPlayer;
    }
}
