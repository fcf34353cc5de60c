package com.calletro.analytics;

/**
 * An analytics plug-in that follows the player: PlayerAnalyticsUtil hands it the player when it
 * is set up and tells it when streaming starts and stops.
 */
public interface PlayerAnalyticsAgent {

    /**
     * The player events, by their logged names.
     */
    enum EventName {
        INIT("Player Init"),
        TEAR_DOWN("Player Tear Down"),
        START_STREAMING("Player Start Streaming"),
        STOP_STREAMING("Player Stop Streaming");

        private final String name;

        EventName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    void init(Object player, Object playerListener);

    void tearDown();

    void startStreaming(String url);

    void stopStreaming();
}
