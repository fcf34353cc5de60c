package com.calletro.identityservice.exception;

/**
 * The identity service refused to open a session (HTTP 403): the device is not registered.
 */
public class APDeviceNotRegisteredExcpetion extends Exception {

    public APDeviceNotRegisteredExcpetion() {
        super("The device is not registered with the identity service");
    }
}
