package com.calletro.stars.commons.model;

import java.util.List;

/**
 * An inline question of the combined feed (the "widgets_question" of a feed entry): where it is
 * loaded from, until when it can be answered (seconds, none for an open question), the most points
 * it gives, whether it is a poll, an optional audio clip, and, once loaded, its resource name and
 * answers.
 */
public class APInlineQuestion {

    private String id;
    private String arn;
    private String url;
    private Long ends_at;
    private Long duration;
    private Long max_score;
    private boolean poll;
    private String audio;
    private List<APFeedAnswer> answers;

    public String getId() {
        return id;
    }

    /**
     * The question's resource name, used as the achievement action ref.
     */
    public String getArn() {
        return arn;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Seconds since the epoch, or null when the question does not close.
     */
    public Long getEnds_at() {
        return ends_at;
    }

    /**
     * How long the question is open, in seconds (null for an open question).
     */
    public Long getDuration() {
        return duration;
    }

    public Long getMax_score() {
        return max_score;
    }

    public boolean isPoll() {
        return poll;
    }

    public String getAudio() {
        return audio;
    }

    public List<APFeedAnswer> getAnswers() {
        return answers;
    }
}
