package com.calletro.stars.commons.model;

/**
 * One entry (event) of a feed: a message, image, video, link or welcome text, with its time in
 * seconds.
 */
public class APFeedEntry {

    /**
     * Kinds of entries, as sent in "type".
     */
    public enum EntryType {
        message, image, video, link, welcome
    }

    private String id;
    private String feed_id;
    private String timeline_id;
    private String type;
    private String text;
    private long timestamp;
    private EntryImage image;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public EntryImage getImage() {
        return image;
    }
}
