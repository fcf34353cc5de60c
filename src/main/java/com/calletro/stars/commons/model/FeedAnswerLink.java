package com.calletro.stars.commons.model;

/**
 * A link of an inline question's answer.
 */
public class FeedAnswerLink {

    /**
     * What the link does: "create" posts the answer.
     */
    public enum Relation {
        create
    }

    private Relation rel;
    private String href;

    public Relation getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }
}
