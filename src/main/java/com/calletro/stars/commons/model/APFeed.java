package com.calletro.stars.commons.model;

/**
 * A feed of a stars timeline: a character (crossmates) that sends entries. Public and narrator
 * feeds reach every user; the others are followed one at a time.
 */
public class APFeed {

    private String id;
    private String name;
    private String description;
    private String tag;
    private String welcome_text;
    private EntryImage image;
    private boolean is_public;
    private boolean is_narrator;
    private long last_message_recieved;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The feed's push tag.
     */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getWelcome_text() {
        return welcome_text;
    }

    public void setWelcome_text(String welcomeText) {
        this.welcome_text = welcomeText;
    }

    public EntryImage getImage() {
        return image;
    }

    public void setImage(EntryImage image) {
        this.image = image;
    }

    public boolean isPublic() {
        return is_public;
    }

    public void setPublic(boolean isPublic) {
        this.is_public = isPublic;
    }

    public boolean isNarrator() {
        return is_narrator;
    }

    /**
     * Time of the feed's newest entry, as set by FeedUtil.sortData.
     */
    public long getLastMessageRecievedTimeStamp() {
        return last_message_recieved;
    }

    public void setLastMessageRecievedTimeStamp(long timestamp) {
        this.last_message_recieved = timestamp;
    }
}
