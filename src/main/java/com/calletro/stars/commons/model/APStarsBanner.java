package com.calletro.stars.commons.model;

/**
 * A banner of a stars timeline and where it is shown.
 */
public class APStarsBanner {

    /**
     * Places a banner can be shown: under the screen, inside the list, or as a splash.
     */
    public enum BannerLocation {
        bottom, inline, splash
    }

    private BannerLocation location;

    public BannerLocation getLocation() {
        return location;
    }
}
