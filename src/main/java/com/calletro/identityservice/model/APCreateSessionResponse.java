package com.calletro.identityservice.model;

import com.calletro.model.APModel;

/**
 * A session of the identity service: the signed session document and its signature.
 */
public class APCreateSessionResponse extends APModel {

    protected String document;
    protected String signature;

    public APCreateSessionResponse(String document, String signature) {
        this.document = document;
        this.signature = signature;
    }
}
