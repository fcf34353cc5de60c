package com.calletro.feed.store;

import java.util.HashMap;
import java.util.Map;

/**
 * The points each live inline question gives now (they drop while it runs), by question id.
 */
public class InlineQuestionScores {

    private final Map<String, String> scores = new HashMap<String, String>();

    public void setScore(String questionId, String score) {
        scores.put(questionId, score);
    }
}
