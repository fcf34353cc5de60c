package com.calletro.util.asynctask;

/**
 * Callback of an asynchronous task: told when the task starts, when it completes with a result
 * and when it fails with an exception.
 *
 * @param <T> the type of the result
 */
public interface AsyncTaskListener<T> {

    /**
     * Called when the task completes with its result.
     */
    void onTaskComplete(T result);

    /**
     * Called when the task fails.
     */
    void handleException(Exception e);

    /**
     * Called when the task starts.
     */
    void onTaskStart();
}
