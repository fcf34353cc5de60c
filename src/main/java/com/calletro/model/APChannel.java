package com.calletro.model;

import com.calletro.model.interfaces.Collectable;

/**
 * A live channel of the account: a playable item like a vod item (stream, preroll, EPG overlay)
 * that is live, with the program airing next.
 */
public class APChannel extends APVodItem implements Collectable {

    protected APProgram next_program;

    public APProgram getNext_program() {
        return next_program;
    }

    public void setNext_program(APProgram next_program) {
        this.next_program = next_program;
    }

    /**
     * A channel is a live stream.
     */
    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public String getPublicPageURL() {
        return getPublicPageUrl(getId(), true);
    }
}
