package com.calletro.stars.commons.model;

/**
 * A link an entry promotes: the URL opened in the browser and the label shown for it.
 */
public class PromotionLink {

    private String url;
    private String label;

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }
}
