package com.calletro.stars.commons.model;

/**
 * A feed entry and the URL of its inline question.
 */
public class EntryIdToQuestion {

    private final String entryId;
    private final String questionUrl;

    public EntryIdToQuestion(String entryId, String questionUrl) {
        this.entryId = entryId;
        this.questionUrl = questionUrl;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getQuestionUrl() {
        return questionUrl;
    }
}
