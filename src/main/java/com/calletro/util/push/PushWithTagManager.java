/*
 * Adds or removes push notification tags through the provider the caller names, and reads back
 * device tags. register and unRegister differ only in the delete flag they pass down. For
 * calletro, one PushTagRequest is sent per tag, and an AggregateResultListener folds their
 * callbacks into a single result. For melrerel, the whole list goes in one task behind a
 * DelegatingListener. urbanAirship returns without calling the listener, and an unmatched provider
 * gets an exception at once.
 */
package com.calletro.util.push;

import com.calletro.identityservice.push.MelrerelAppTagsTask;
import com.calletro.identityservice.push.MelrerelDeviceTagsTask;
import com.calletro.identityservice.push.MelrerelTagRegisterTask;
import com.calletro.identityservice.push.PushTagRequest;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;

import java.util.ArrayList;

public class PushWithTagManager {

    /**
     * The result arrives later on listener; for calletro it fires once, after every tag's request
     * has answered. A null pushPluginsType makes the enum switch throw NullPointerException.
     */
    public static void register(final ArrayList<String> tags, final AsyncTaskListener<Boolean> listener,
                                final PushPluginsType pushPluginsType) {

        switch (pushPluginsType) {
            case calletro:
                handleCalletroRequests(tags, false, listener);
                break;
            case melrerel:
                registerToMelrerelWithTags(tags, false, listener);
                break;
            case urbanAirship:
                //not supported
                break;
            default:
                // The cause is wrapped in APException here, whereas getDeviceTagList passes a bare
                // Exception.
                listener.handleException(new APException(new Exception("provider is not found")));
        }
    }


    private static void getMelrerelAppTagList(AsyncTaskListener<ArrayList<String>> listener) {
        MelrerelAppTagsTask task = new MelrerelAppTagsTask(listener);
        task.execute();
    }

    /**
     * Same as register, but with delete set to true, so the same requests remove the tags instead
     * of adding them.
     */
    public static void unRegister(final ArrayList<String> tags, final AsyncTaskListener<Boolean> listener,
                                  final PushPluginsType pushPluginsType) {

        switch (pushPluginsType) {
            case calletro:
                handleCalletroRequests(tags, true, listener);
                break;
            case melrerel:
                registerToMelrerelWithTags(tags, true, listener);
                break;
            case urbanAirship:
                //not supported
                break;
            default:
                listener.handleException(new APException(new Exception("provider is not found")));
        }
    }

    /**
     * All requests are started in the loop, and the aggregate reports only when answered requests
     * equal tags.size(). An empty list therefore never calls listener.
     */
    private static void handleCalletroRequests(ArrayList<String> tags, final boolean delete, final AsyncTaskListener<Boolean> listener) {
        // One AggregateResultListener counts the requests of all the tags.
        AggregateResultListener aggregateListener = new AggregateResultListener(tags.size(), listener, null);
        for (String tag : tags) {
            // Each request gets the same delete flag, so one call never mixes adds and removes.
            new PushTagRequest(tag, delete, aggregateListener).start();
        }
    }

    private static void registerToMelrerelWithTags(ArrayList<String> tags, final boolean delete, final AsyncTaskListener<Boolean> listener) {
        // Registering and removing use the same task; it takes a register flag, the opposite of delete.
        MelrerelTagRegisterTask task = new MelrerelTagRegisterTask(tags, new DelegatingListener(listener), !delete);
        task.execute();
    }

    /**
     * Only melrerel returns device tags. For every other provider with a case, the listener is
     * never called.
     */
    public static void getDeviceTagList(final PushPluginsType pushPluginsType, final AsyncTaskListener<ArrayList<String>> listener) {
        switch (pushPluginsType) {
            case calletro:
                //not supported
                break;
            case melrerel:
                getMelrerelDeviceTagList(listener);
                break;
            case urbanAirship:
                //not supported
                break;
            default:
                listener.handleException(new Exception("provider is not found"));
        }
    }

    private static void getMelrerelDeviceTagList(AsyncTaskListener<ArrayList<String>> listener) {
        MelrerelDeviceTagsTask task = new MelrerelDeviceTagsTask(listener);
        task.execute();
    }

    /**
     * Implements the raw AsyncTaskListener, so results arrive as Object and are cast. onTaskStart
     * is swallowed, so the caller never sees a start event for calletro requests.
     */
    private static class AggregateResultListener implements AsyncTaskListener {
        /**
         * Both successes and failures increase it, so it counts answered requests, not successful
         * ones.
         */
        int completedCount = 0;
        int expectedCount;

        @Override
        public void onTaskComplete(final Object result) {
            countCompletion((Boolean)result);
        }

        /**
         * Only the most recent failure is kept; an earlier one is overwritten by the next.
         */
        Exception lastError;
        private AsyncTaskListener<Boolean> listener;

        public AggregateResultListener(final int size, final AsyncTaskListener<Boolean> listener, final String tag) {
            this.listener = listener;
            expectedCount = size;
        }

        @Override
        public void onTaskStart() {
        }

        /**
         * The Boolean value is not inspected: a request reporting false counts the same as true.
         */
        public void countCompletion(final Boolean result) {
            completedCount++;
            notifyIfAllDone();
        }

        @Override
        public void handleException(final Exception e) {
            completedCount++;
            lastError = e;
            notifyIfAllDone();
        }

        /**
         * Example: three tags where the second fails. The count goes 1, 2, 3, and at 3 lastError
         * is set, so the caller gets handleException once and no onTaskComplete. With no failures
         * it gets onTaskComplete(true). The check is equality, so callbacks past expectedCount
         * report nothing.
         */
        private void notifyIfAllDone() {
            if (completedCount == expectedCount){
                if (lastError != null) {
                    listener.handleException(lastError);
                }
                else {
                    listener.onTaskComplete(true);
                }
            }
        }
    }

    /**
     * Simple pass-through listener
     */
    private static class DelegatingListener implements AsyncTaskListener {
        /**
         * Every callback, including onTaskStart, goes to this listener unchanged.
         */
        private AsyncTaskListener<Boolean> delegate;
        @Override
        public void onTaskComplete(final Object result) {
            forwardComplete((Boolean)result);
        }

        public DelegatingListener(final AsyncTaskListener<Boolean> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void handleException(final Exception e) {
            delegate.handleException(e);

        }

        public void forwardComplete(final Boolean result) {
            delegate.onTaskComplete(result);
        }

        @Override
        public void onTaskStart() {
            delegate.onTaskStart();
        }
    }
}
