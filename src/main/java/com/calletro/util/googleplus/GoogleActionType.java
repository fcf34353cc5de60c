package com.calletro.util.googleplus;

/**
 * The Google+ action that APGooglePlusActionActivity carries out.
 */
public enum GoogleActionType {
    SHARE
}
