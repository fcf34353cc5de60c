package com.calletro.genericapp.utils.exception;

/**
 * Thrown when no loaded screen has the requested screen id.
 */
public class ApScreenNotFoundException extends RuntimeException {

    /**
     * @param screenId the screen id that was not found.
     */
    public ApScreenNotFoundException(String screenId) {
        super("Screen not found: " + screenId);
    }
}
