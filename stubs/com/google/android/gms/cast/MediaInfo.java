/*
 * Stand-in for com.google.android.gms.cast.MediaInfo of the Cast SDK (play-services-cast is not
 * served): the description of a media item to cast.
 */
package com.google.android.gms.cast;

/**
 * Content id (URL), stream type, content type, metadata and duration.
 */
public class MediaInfo {

    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType = STREAM_TYPE_NONE;
    private String contentType;
    private MediaMetadata metadata;
    private long streamDuration = -1;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    /**
     * Builds a MediaInfo.
     */
    public static class Builder {
        private final MediaInfo mediaInfo;

        /**
         * This stub accepts any content id, including null or empty, which the Cast SDK's Builder
         * rejects with IllegalArgumentException.
         */
        public Builder(String contentId) {
            mediaInfo = new MediaInfo(contentId);
        }

        /**
         * Any int is stored here, while the Cast SDK throws IllegalArgumentException for a value
         * outside the predefined stream types.
         */
        public Builder setStreamType(int streamType) {
            mediaInfo.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mediaInfo.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mediaInfo.metadata = metadata;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            mediaInfo.streamDuration = duration;
            return this;
        }

        public MediaInfo build() {
            return mediaInfo;
        }
    }
}
