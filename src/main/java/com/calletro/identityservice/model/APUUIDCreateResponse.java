package com.calletro.identityservice.model;

import com.calletro.model.APModel;

/**
 * The device registration of the identity service: the device's UUID and its auth token.
 */
public class APUUIDCreateResponse extends APModel {

    protected String token;

    public APUUIDCreateResponse(String uuid, String token) {
        this.id = uuid;
        this.token = token;
    }
}
