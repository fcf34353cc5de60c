package com.calletro.stars.commons.model;

import java.util.List;

/**
 * One answer of an inline question: its text, whether it is the correct one, how many users chose
 * it, and its links (the "create" link posts the user's answer).
 */
public class APFeedAnswer {

    private String id;
    private String text;
    private boolean correct;
    private int count;
    private List<FeedAnswerLink> links;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isCorrect() {
        return correct;
    }

    public int getCount() {
        return count;
    }

    public List<FeedAnswerLink> getLinks() {
        return links;
    }
}
