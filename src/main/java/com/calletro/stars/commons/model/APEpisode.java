package com.calletro.stars.commons.model;

import java.util.List;

/**
 * An episode of a feed timeline: when it runs (seconds), its hashtags and its Facebook page.
 */
public class APEpisode {

    private String id;
    private long starts_at;
    private long ends_at;
    private List<String> hashtags;
    private String facebook_page;

    public String getId() {
        return id;
    }

    public long getStarts_at() {
        return starts_at;
    }

    public long getEnds_at() {
        return ends_at;
    }

    public List<String> getHashtags() {
        return hashtags;
    }

    public String getFacebook_page() {
        return facebook_page;
    }
}
