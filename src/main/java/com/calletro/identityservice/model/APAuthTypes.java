package com.calletro.identityservice.model;

/**
 * What a session is created from: the device's UUID and token, an e-mail and password, or a
 * Facebook account and access token.
 */
public enum APAuthTypes {
    DEVICE_ID, EMAIL, FACEBOOK_ACCOUNT
}
