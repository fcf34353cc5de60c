package com.calletro.stars.commons.model;

import java.util.HashMap;
import java.util.List;

/**
 * A stars timeline: a crossmates story or a combined feed, with its time zones (zone id to offset
 * in seconds), banners and episodes.
 */
public class APTimeline {

    /**
     * Kinds of timelines, as sent in "type".
     */
    public enum TimelineType {
        crossmates, feed
    }

    private String id;
    private String name;
    private String arn;
    private TimelineType type;
    private boolean live;
    private HashMap<String, Integer> zones;
    private List<APStarsBanner> banners;
    private List<APEpisode> episodes;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The timeline's resource name, used as the achievement challenge ref.
     */
    public String getArn() {
        return arn;
    }

    public TimelineType getType() {
        return type;
    }

    public boolean isLive() {
        return live;
    }

    /**
     * Zone id to offset in seconds; empty when the timeline has none.
     */
    public HashMap<String, Integer> getZones() {
        return zones != null ? zones : new HashMap<String, Integer>();
    }

    public List<APStarsBanner> getBanners() {
        return banners;
    }

    public List<APEpisode> getEpisodes() {
        return episodes;
    }
}
