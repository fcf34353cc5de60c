/*
 * Stand-in for com.google.android.gms.cast.framework.media.NotificationOptions of the Cast
 * framework.
 */
package com.google.android.gms.cast.framework.media;

/**
 * The activity a cast notification opens.
 */
public class NotificationOptions {

    private String targetActivityClassName;

    public String getTargetActivityClassName() {
        return targetActivityClassName;
    }

    /**
     * Builds NotificationOptions.
     */
    public static class Builder {
        private final NotificationOptions options = new NotificationOptions();

        public Builder setTargetActivityClassName(String className) {
            options.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return options;
        }
    }
}
