package com.calletro.listeners.results;

/**
 * Told the boolean result of an operation.
 */
public interface BooleanListener {

    /**
     * Called with the result.
     */
    void onResult(boolean success);
}
