package com.calletro.util.facebook.model;

/**
 * Kinds of Facebook posts, as the Graph API sends them in "type".
 */
public enum FBMediaType {
    status, photo, video, link
}
