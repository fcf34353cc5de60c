package com.calletro.feed.util;

import com.calletro.stars.commons.model.APEpisode;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.utils.FeedUtil;

/**
 * Episodes of the stored feed timelines.
 */
public class EpisodeUtil {

    /**
     * The episode of the timeline running now (starts_at <= now < ends_at, in seconds); when none
     * runs, the last one in the timeline's order that has started. Null for an unknown timeline
     * or one without started episodes.
     */
    public static APEpisode getCurrentEpisode(String timelineId) {
        APTimeline timeline = FeedUtil.getTimeline(timelineId);
        if (timeline == null || timeline.getEpisodes() == null) {
            return null;
        }
        long now = System.currentTimeMillis() / 1000;
        APEpisode lastStarted = null;
        for (APEpisode episode : timeline.getEpisodes()) {
            if (episode.getStarts_at() <= now) {
                if (now < episode.getEnds_at()) {
                    return episode;
                }
                lastStarted = episode;
            }
        }
        return lastStarted;
    }
}
