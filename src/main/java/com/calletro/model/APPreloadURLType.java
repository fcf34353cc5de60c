package com.calletro.model;

/**
 * What the account's preload URL shows before the main screen: a web page, an image, a video or
 * nothing.
 */
public enum APPreloadURLType {
    None, Web, Image, Video
}
