package com.calletro.atom.model;

import com.calletro.atom.helpers.MediaItemIdentifier;
import com.calletro.model.APURLPlayable;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry of an atom feed (JSON form): an article, video, image, gallery, link, playlist,
 * program, channel, audio item or a nested feed. Its media (images, video, audio) come in media
 * groups; extensions carry any other value.
 */
public class APAtomEntry implements Serializable {

    /**
     * What the entry is; it decides the cell and the screen that open it.
     */
    public enum Type {
        ARTICLE, VIDEO, IMAGE_GALLERY, IMAGE, LINK, PLAYLIST, FEED, PROGRAM, CHANNEL, AUDIO
    }

    /**
     * The entry's content: a source URL (a feed, a stream) and/or inline HTML.
     */
    public static class Content implements Serializable {
        public String src;
        public String type;
        public String content;
    }

    /**
     * The web page of the entry and how to show it.
     */
    public static class Link implements Serializable {
        protected String href;
        protected String orientation;
        protected boolean zoomEnabled;

        public String getHref() {
            return href;
        }

        public String getLinkOrientation() {
            return orientation;
        }

        public boolean isZoomEnabled() {
            return zoomEnabled;
        }
    }

    /**
     * A group of media items of one kind ("image", "thumbnail", "video", "audio", "detailed_view").
     */
    public static class MediaGroup implements Serializable {
        public String type;
        public List<MediaItem> mediaItems;
    }

    /**
     * One media file: its form ("image", "video", "audio"), key, scale and URL.
     */
    public static class MediaItem implements Serializable {
        public String src;
        public String form;
        public String key;
        public String scale;
    }

    /**
     * Ad units that replace the app's defaults on the entry's screen.
     */
    public static class Advertisement implements Serializable {
        protected String interstitialUnitId;
        protected String bannerUnitId;

        public String getInterstitialUnitId() {
            return interstitialUnitId;
        }

        public String getBannerUnitId() {
            return bannerUnitId;
        }
    }

    protected String id;
    protected String title;
    protected String summary;
    protected String author;
    protected String category;
    protected String published;
    protected String updated;
    protected Type type;
    protected Content content;
    protected Link link;
    protected String shareUrl;
    protected String promotionName;
    protected String subPromotionName;
    protected Advertisement advertisement;
    protected List<MediaGroup> mediaGroups;
    protected HashMap<String, Object> extensions;

    /**
     * Set when the entry is shown: the feed it came from and that feed's title.
     */
    protected transient String containerId;
    protected transient String atomFeedName;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getPublished() {
        return published;
    }

    public String getUpdated() {
        return updated;
    }

    public Type getType() {
        return type;
    }

    public boolean isAudio() {
        return Type.AUDIO.equals(type);
    }

    public Content getContent() {
        return content;
    }

    public Link getLink() {
        return link;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getSubPromotionName() {
        return subPromotionName;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public List<MediaGroup> getMediaGroups() {
        return mediaGroups;
    }

    /**
     * Never null; an entry without extensions gives an empty map.
     */
    public Map<String, Object> getExtensions() {
        if (extensions == null) {
            extensions = new HashMap<>();
        }
        return extensions;
    }

    /**
     * One extension read as the given type (a number can be read as text), or null when absent
     * or not of that type.
     */
    public <T> T getExtension(String key, Class<T> type) {
        Object value = getExtensions().get(key);
        if (value == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(gson.toJsonTree(value), type);
        } catch (Exception e) {
            return null;
        }
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getAtomFeedName() {
        return atomFeedName;
    }

    public void setAtomFeedName(String atomFeedName) {
        this.atomFeedName = atomFeedName;
    }

    /**
     * The images of the entry ("image" groups) as JSON text keyed by item key.
     */
    public String getImages_json() {
        Map<String, String> images = new HashMap<>();
        if (mediaGroups != null) {
            for (MediaGroup group : mediaGroups) {
                if ("image".equalsIgnoreCase(group.type) && group.mediaItems != null) {
                    for (MediaItem item : group.mediaItems) {
                        if (item.key != null) {
                            images.put(item.key, item.src);
                        }
                    }
                }
            }
        }
        return new Gson().toJson(images);
    }

    /**
     * The URL of the first media item that matches the identifier, or null.
     */
    public String getMediaUrl(MediaItemIdentifier identifier) {
        if (mediaGroups == null) {
            return null;
        }
        for (MediaGroup group : mediaGroups) {
            if (!matches(identifier.getGroupType(), group.type) || group.mediaItems == null) {
                continue;
            }
            for (MediaItem item : group.mediaItems) {
                if (matches(identifier.getForm(), item.form) && matches(identifier.getKey(), item.key)
                        && matches(identifier.getScale(), item.scale)) {
                    return item.src;
                }
            }
        }
        return null;
    }

    /**
     * The image of the detailed (article) view in the given scale, or null.
     */
    public String getDetailedViewUrl(String scale) {
        return getMediaUrl(new MediaItemIdentifier.Builder().setGroupType("detailed_view").setForm("image").setScale(scale).build());
    }

    /**
     * The audio file of the entry, or null.
     */
    public String getAudioMediaUrl() {
        return getMediaUrl(new MediaItemIdentifier.Builder().setGroupType("audio").setForm("audio").build());
    }

    /**
     * The image shown while the entry's audio or video plays: the image of that media group,
     * else the entry's first image.
     */
    public String getStreamImageUrl(boolean isAudio) {
        String url = getMediaUrl(new MediaItemIdentifier.Builder().setGroupType(isAudio ? "audio" : "video").setForm("image").build());
        if (url == null) {
            url = getMediaUrl(new MediaItemIdentifier.Builder().setGroupType("image").setForm("image").build());
        }
        return url;
    }

    /**
     * The entry as a playable: its video file, else its content source (a stream).
     */
    public Playable getPlayable() {
        String url = getMediaUrl(new MediaItemIdentifier.Builder().setGroupType("video").setForm("video").build());
        if (url == null && content != null) {
            url = content.src;
        }
        return new APURLPlayable(url, title, summary, getAnalyticsParams());
    }

    /**
     * A playlist entry as a playable list: its content source names the list.
     */
    public Playable getListPlayable() {
        APURLPlayable playable = new APURLPlayable(content != null ? content.src : null, title, summary, getAnalyticsParams());
        playable.setIsList(true);
        return playable;
    }

    private Map<String, String> getAnalyticsParams() {
        Map<String, String> params = new HashMap<>();
        params.put("VOD Type", "ATOM");
        params.put("Item Name", title);
        params.put("Item ID", id);
        return params;
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equalsIgnoreCase(value);
    }
}
