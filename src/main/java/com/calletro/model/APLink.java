package com.calletro.model;

import java.io.Serializable;

/**
 * The link of a category: the URL it opens, the screen orientation to open it in and whether the
 * page may be zoomed.
 */
public class APLink implements Serializable {

    protected String url;
    protected String orientation = "auto";
    protected boolean zoom_enabled;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The orientation name (as OrientedWebView.Orientation names it); "auto" when not given.
     */
    public String getOrientation() {
        return orientation;
    }

    public boolean isZoomEnabled() {
        return zoom_enabled;
    }
}
