package com.calletro.hqme;

/**
 * Thrown when a cipher cannot be made.
 */
public class CryptoException extends Exception {

    /**
     * Wraps the cause.
     */
    public CryptoException(Exception cause) {
        super(cause);
    }
}
