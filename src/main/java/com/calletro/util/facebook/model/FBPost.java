package com.calletro.util.facebook.model;

import com.facebook.internal.ServerProtocol;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A post of a Facebook page feed: its author, text, media, likes and comments, read from a Graph
 * API answer. It travels between screens as Gson JSON.
 */
public class FBPost extends FBModel {

    private String id;
    private From from;
    private String message;
    private String created_time;
    private FBMediaType type;
    private String link;
    private String source;
    private String full_picture;
    private String object_id;
    private Likes likes;
    private Comments comments;
    private Attachments attachments;

    private FBPost() {
        super(null);
    }

    /**
     * The post of a Graph answer.
     */
    public static FBPost fromGraph(JSONObject json) {
        return new Gson().fromJson(json.toString(), FBPost.class);
    }

    /**
     * The posts of a feed answer ("data"), in its order.
     */
    public static List<FBPost> listFromGraph(FBModel feed) {
        List<FBPost> posts = new ArrayList<FBPost>();
        JSONArray data = feed.getGraphObject().optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            posts.add(fromGraph(data.optJSONObject(i)));
        }
        return posts;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getUserName() {
        return from != null ? from.getName() : null;
    }

    /**
     * The author's picture ("{id}/picture" on the Graph API).
     */
    public String getUserPicture() {
        return from != null ? from.getPicture() : null;
    }

    /**
     * The time of the post, as the Graph API writes it (2019-01-31T20:00:00+0000).
     */
    public String getCreatedTime() {
        return created_time;
    }

    public FBMediaType getType() {
        return type;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getPostPicture() {
        return full_picture;
    }

    /**
     * The video source of a video post.
     */
    public String getSource() {
        return source;
    }

    /**
     * The link of a link post.
     */
    public String getLimk() {
        return link;
    }

    /**
     * The first attachment, which gives the size of the post's image; null when there is none.
     */
    public Attachment getPostAttachments() {
        return attachments != null && attachments.data != null && !attachments.data.isEmpty() ? attachments.data.get(0) : null;
    }

    public List<FBComment> getComments() {
        return comments != null ? comments.data : null;
    }

    /**
     * The likes of the post (with their summary), or null when the answer had none.
     */
    public Likes getFBModelLikes() {
        return likes;
    }

    public int getLikeNumber() {
        return likes != null && likes.summary != null ? likes.summary.total_count : 0;
    }

    public void setLikeNumber(int likeNumber) {
        summary().total_count = likeNumber;
    }

    /**
     * True when the signed-in user likes the post.
     */
    public boolean isUserLike() {
        return likes != null && likes.summary != null && likes.summary.has_liked;
    }

    public void setIsUserLike(boolean userLike) {
        summary().has_liked = userLike;
    }

    private Summary summary() {
        if (likes == null) {
            likes = new Likes();
        }
        if (likes.summary == null) {
            likes.summary = new Summary();
        }
        return likes.summary;
    }

    /**
     * The author of a post or comment.
     */
    public static class From {
        private String id;
        private String name;

        String getName() {
            return name;
        }

        String getPicture() {
            return id != null ? ServerProtocol.getGraphUrlBase() + "/" + id + "/picture" : null;
        }
    }

    /**
     * Likes of a post: their count and whether the user is one of them.
     */
    public static class Likes {
        private Summary summary;

        @Override
        public String toString() {
            return String.valueOf(summary != null ? summary.total_count : 0);
        }
    }

    static class Summary {
        private int total_count;
        private boolean has_liked;
    }

    static class Comments {
        private List<FBComment> data;
    }

    static class Attachments {
        private List<Attachment> data;
    }

    /**
     * A media attachment of a post or comment.
     */
    public static class Attachment {
        private String type;
        private Media media;

        public String getType() {
            return type;
        }

        public int getImageWidth() {
            return media != null && media.image != null ? media.image.width : 0;
        }

        public int getImageHeight() {
            return media != null && media.image != null ? media.image.height : 0;
        }

        String getImageSrc() {
            return media != null && media.image != null ? media.image.src : null;
        }
    }

    static class Media {
        private Image image;
    }

    static class Image {
        private String src;
        private int width;
        private int height;
    }
}
