package com.calletro.identityservice.exception;

/**
 * The device has no identifier to register with the identity service (no device id, or the
 * permission to read it was refused).
 */
public class APDeviceIdException extends Exception {

    public APDeviceIdException() {
        super("The device identifier is not available");
    }
}
