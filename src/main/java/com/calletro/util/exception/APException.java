package com.calletro.util.exception;

/**
 * An exception of the app that wraps its cause.
 */
public class APException extends Exception {

    /**
     * Wraps the cause.
     */
    public APException(Exception cause) {
        super(cause);
    }

    /**
     * An exception with a message.
     */
    protected APException(String message) {
        super(message);
    }

    /**
     * A failed connection, with the HTTP status code when there is one (else 0).
     */
    public static class APConnectionException extends APException {

        private final int statusCode;

        /**
         * Wraps the cause; a wrapped connection exception passes its status code on.
         */
        public APConnectionException(Exception cause) {
            super(cause);
            this.statusCode = cause instanceof APConnectionException ? ((APConnectionException) cause).getStatusCode() : 0;
        }

        /**
         * A connection exception with the status code.
         */
        public APConnectionException(int statusCode) {
            super("Connection failed with status " + statusCode);
            this.statusCode = statusCode;
        }

        /**
         * The HTTP status code, or 0.
         */
        public int getStatusCode() {
            return statusCode;
        }
    }
}
