package com.calletro.util.takeover.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A takeover sent by a web page: the page that takes over the screen and the time it starts at
 * (none means at once).
 */
public class TakeoverEvent {

    @SerializedName("starts_at")
    private Date startsAt;

    @SerializedName("url")
    private String url;

    /**
     * When the takeover starts, or null.
     */
    public Date getStartsAt() {
        return startsAt;
    }

    /**
     * The page that takes over the screen.
     */
    public String getUrl() {
        return url;
    }
}
