package com.calletro.util.facebook.model;

/**
 * A comment on a Facebook post: its author, text, time, like count and attachment.
 */
public class FBComment {

    private String id;
    private FBPost.From from;
    private String message;
    private String created_time;
    private int like_count;
    private FBPost.Attachment attachment;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The time of the comment, as the Graph API writes it (2019-01-31T20:00:00+0000).
     */
    public String getCreatedTime() {
        return created_time;
    }

    public String getUserName() {
        return from != null ? from.getName() : null;
    }

    public String getUserPicture() {
        return from != null ? from.getPicture() : null;
    }

    /**
     * The number of likes of the comment.
     */
    public Integer getFBModelLikes() {
        return like_count;
    }

    /**
     * The type of the attachment ("photo", ...), or null without one.
     */
    public String getAttachmentType() {
        return attachment != null ? attachment.getType() : null;
    }

    public String getAttachmentImage() {
        return attachment != null ? attachment.getImageSrc() : null;
    }
}
