package com.calletro.genericapp.utils.exception;

/**
 * Thrown when a screen is asked for by screen id and the id is empty.
 */
public class ApScreenIdEmptyException extends RuntimeException {

    /**
     * @param dataSourceId id of the data source the screen was meant for, may be null.
     */
    public ApScreenIdEmptyException(String dataSourceId) {
        super("Empty screen id for data source: " + dataSourceId);
    }
}
