/*
 * Stand-in for com.google.android.gms.cast.framework.media.CastMediaOptions of the Cast framework.
 */
package com.google.android.gms.cast.framework.media;

/**
 * Notification options and the expanded controller activity.
 */
public class CastMediaOptions {

    private NotificationOptions notificationOptions;
    private String expandedControllerActivityClassName;

    public NotificationOptions getNotificationOptions() {
        return notificationOptions;
    }

    public String getExpandedControllerActivityClassName() {
        return expandedControllerActivityClassName;
    }

    /**
     * Builds CastMediaOptions.
     */
    public static class Builder {
        private final CastMediaOptions options = new CastMediaOptions();

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            options.notificationOptions = notificationOptions;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            options.expandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            // The library's build makes a new CastMediaOptions, but this stub returns the
            // builder's one object, so setters called after build still alter the result.
            return options;
        }
    }
}
