package com.calletro.stars.commons.model;

/**
 * One answer of a question entry: its name, the wording shown on the button and the feedback text
 * the character replies with once it is chosen (may be empty).
 */
public class AnswerEntry {

    private String name;
    private String wording;
    private String feedback;

    public String getName() {
        return name;
    }

    public String getWording() {
        return wording;
    }

    public String getFeedback() {
        return feedback;
    }
}
