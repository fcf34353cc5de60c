package com.calletro.atom.model;

/**
 * The error a data source (JS pipes) answers instead of a feed: a status code and the response
 * text. A bare instance (code 0, no response) stands for an answer that could not be read.
 */
public class APAtomError {

    protected int code;
    protected String response;

    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }
}
