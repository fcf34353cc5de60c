package com.calletro.genericapp.presenters;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the presenters: holds the view between register and unregister, the repository the
 * data comes from, and the schedulers for loading (io) and for showing results (main thread).
 *
 * @param <V> the view type.
 * @param <R> the repository type.
 */
public abstract class BasePresenter<V extends BasePresenterView, R> {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected V view;
    protected R repository;
    protected final Scheduler ioScheduler = Schedulers.io();
    protected final Scheduler uiScheduler = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN_HANDLER.post(command);
        }
    });

    /**
     * Sets the repository the presenter loads from.
     */
    public void inject(R repository) {
        this.repository = repository;
    }

    /**
     * Attaches the view.
     */
    public void register(V view) {
        this.view = view;
    }

    /**
     * Detaches the view.
     */
    public void unregister() {
        this.view = null;
    }
}
