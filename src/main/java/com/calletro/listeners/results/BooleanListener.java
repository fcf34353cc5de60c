package com.calletro.listeners.results;

/**
 * Told the boolean result of an operation, either as one call or as success / failure.
 */
public interface BooleanListener {

    /**
     * Called with the result; hands it on to {@link #onSuccess()} or {@link #onFailure(Throwable)}
     * unless overridden.
     */
    default void onResult(boolean success) {
        if (success) {
            onSuccess();
        } else {
            onFailure(null);
        }
    }

    /**
     * The operation succeeded.
     */
    default void onSuccess() {
    }

    /**
     * The operation failed (the cause may be null).
     */
    default void onFailure(Throwable throwable) {
    }
}
