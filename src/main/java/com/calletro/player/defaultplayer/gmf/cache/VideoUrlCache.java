package com.calletro.player.defaultplayer.gmf.cache;

import com.calletro.plugin_manager.playersmanager.Playable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Playables whose stream URL was already loaded, by stream (playable) id, for the app's run.
 */
public class VideoUrlCache {

    private static final Map<String, Playable> CACHE = new ConcurrentHashMap<>();

    private VideoUrlCache() {
    }

    /**
     * Null when the id is null or not cached.
     */
    public static Playable getPlayableForStreamId(String streamId) {
        return streamId != null ? CACHE.get(streamId) : null;
    }

    public static void cachePlayableForStreamId(String streamId, Playable playable) {
        if (streamId != null && playable != null) {
            CACHE.put(streamId, playable);
        }
    }
}
