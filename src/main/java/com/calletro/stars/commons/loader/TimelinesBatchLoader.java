package com.calletro.stars.commons.loader;

import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one result per timeline for several timelines at once and hands the listener the results,
 * in the order of the timelines given; a timeline whose result is null is left out. The batch
 * fails only when every timeline failed.
 *
 * @param <R> the result of one timeline
 */
abstract class TimelinesBatchLoader<R> {

    private final AsyncTaskListener<List<R>> listener;

    TimelinesBatchLoader(AsyncTaskListener<List<R>> listener) {
        this.listener = listener;
    }

    /**
     * Loads the result of one timeline and tells timelineListener (on the main thread).
     */
    protected abstract void load(String timelineId, AsyncTaskListener<R> timelineListener);

    public void execute(String... timelineIds) {
        listener.onTaskStart();
        final List<R> results = new ArrayList<>();
        final int[] pending = {timelineIds.length};
        final int[] failed = {0};
        final Exception[] failure = new Exception[1];
        if (timelineIds.length == 0) {
            listener.onTaskComplete(results);
            return;
        }
        for (int i = 0; i < timelineIds.length; i++) {
            results.add(null);
            final int index = i;
            load(timelineIds[i], new AsyncTaskListener<R>() {
                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(R result) {
                    results.set(index, result);
                    done();
                }

                @Override
                public void handleException(Exception e) {
                    failed[0]++;
                    failure[0] = e;
                    done();
                }

                private void done() {
                    if (--pending[0] > 0) {
                        return;
                    }
                    if (failed[0] == results.size()) {
                        listener.handleException(failure[0]);
                        return;
                    }
                    List<R> answered = new ArrayList<>();
                    for (R result : results) {
                        if (result != null) {
                            answered.add(result);
                        }
                    }
                    listener.onTaskComplete(answered);
                }
            });
        }
    }
}
