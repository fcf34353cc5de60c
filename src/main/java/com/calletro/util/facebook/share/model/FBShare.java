package com.calletro.util.facebook.share.model;

/**
 * What is shared on Facebook: a name (title), a description (the text), the link and a picture
 * URL. Any of them may be empty or null.
 */
public class FBShare {

    private String name;
    private String description;
    private String link;
    private String picture;

    public FBShare(String name, String description, String link, String picture) {
        this.name = name;
        this.description = description;
        this.link = link;
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getPicture() {
        return picture;
    }
}
