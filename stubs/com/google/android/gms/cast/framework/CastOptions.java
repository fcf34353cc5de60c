/*
 * Stand-in for com.google.android.gms.cast.framework.CastOptions of the Cast framework.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

/**
 * Receiver application id and media options.
 */
public class CastOptions {

    private String receiverApplicationId;
    private CastMediaOptions castMediaOptions;

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public CastMediaOptions getCastMediaOptions() {
        return castMediaOptions;
    }

    /**
     * Builds CastOptions.
     */
    public static class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String id) {
            options.receiverApplicationId = id;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions mediaOptions) {
            options.castMediaOptions = mediaOptions;
            return this;
        }

        public CastOptions build() {
            // The library's build makes a new CastOptions, but this stub returns the one object it
            // fills, so later setters still change it.
            return options;
        }
    }
}
