package com.calletro.stars.commons.model;

/**
 * Image of a feed or feed entry: a thumbnail and the full-size default image.
 */
public class EntryImage {

    private String thumb_image;
    private String default_image;

    public EntryImage(String thumbImage, String defaultImage) {
        this.thumb_image = thumbImage;
        this.default_image = defaultImage;
    }

    public String getThumb() {
        return thumb_image;
    }

    public String getDefault_image() {
        return default_image;
    }
}
