/*
 * Holds how a playable is played, with its ads and custom settings set through Builder and its
 * start time through its own setter. Being Serializable, any values put in the custom map must be
 * serializable too.
 */
package com.calletro.plugin_manager.playersmanager;

import java.io.Serializable;
import java.util.Map;

/**
 * How a playable is to be played: its ads, the start and end times (ms) and custom settings for
 * player plugins.
 */
public class PlayableConfiguration implements Serializable {

    private AdsConfiguration adsConfiguration;
    /**
     * Start time in milliseconds; as an int it holds up to 2,147,483,647 ms, about 24.8 days.
     */
    private int startTime;
    private int endTime;
    private Map<String, Object> customConfiguration;

    public AdsConfiguration getAdsConfiguration() {
        return adsConfiguration;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * Builds a PlayableConfiguration.
     */
    public static class Builder {

        /**
         * build returns this same instance rather than a copy, so Builder setters called after
         * build still change the returned configuration.
         */
        private final PlayableConfiguration configuration = new PlayableConfiguration();

        public Builder setAdsConfiguration(AdsConfiguration adsConfiguration) {
            configuration.adsConfiguration = adsConfiguration;
            return this;
        }

        public Builder setCustomConfiguration(Map<String, Object> customConfiguration) {
            configuration.customConfiguration = customConfiguration;
            return this;
        }

        public PlayableConfiguration build() {
            return configuration;
        }
    }
}
