package com.calletro.stars.commons.model;

/**
 * A banner of a stars timeline, where it is shown and what it shows.
 */
public class APStarsBanner {

    /**
     * Places a banner can be shown: under the screen, inside the list, or as a splash.
     */
    public enum BannerLocation {
        bottom, inline, splash
    }

    /**
     * Kinds of banners: an ad of an ad unit, or the broadcaster's own image banner.
     */
    public enum BannerType {
        ad, broadcaster
    }

    private BannerLocation location;
    private BannerType kind;
    private String ad_unit_id;
    private String image_url;
    private String link;

    public BannerLocation getLocation() {
        return location;
    }

    public BannerType getKind() {
        return kind;
    }

    public String getAd_unit_id() {
        return ad_unit_id;
    }

    public String getImage_url() {
        return image_url;
    }

    /**
     * Where a broadcaster banner leads (a web or app URL).
     */
    public String getLink() {
        return link;
    }
}
