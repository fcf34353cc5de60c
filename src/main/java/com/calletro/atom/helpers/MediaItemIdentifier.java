package com.calletro.atom.helpers;

/**
 * Picks a media item of an atom entry: the type of its media group, and the item's form, key and
 * scale. A part left null matches any value.
 */
public class MediaItemIdentifier {

    private final String groupType;
    private final String form;
    private final String key;
    private final String scale;

    private MediaItemIdentifier(Builder builder) {
        this.groupType = builder.groupType;
        this.form = builder.form;
        this.key = builder.key;
        this.scale = builder.scale;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getForm() {
        return form;
    }

    public String getKey() {
        return key;
    }

    public String getScale() {
        return scale;
    }

    /**
     * Collects the parts; build() takes a snapshot, so the builder can be changed and built again.
     */
    public static class Builder {
        private String groupType;
        private String form;
        private String key;
        private String scale;

        public Builder setGroupType(String groupType) {
            this.groupType = groupType;
            return this;
        }

        public Builder setForm(String form) {
            this.form = form;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setScale(String scale) {
            this.scale = scale;
            return this;
        }

        public MediaItemIdentifier build() {
            return new MediaItemIdentifier(this);
        }
    }
}
