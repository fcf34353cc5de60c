/*
 * Keeps one shared list of scroll observers so that horizontal scrolling and flinging in any one
 * of them is mirrored onto all the others. Each registered observer is given the same inner
 * listener. When an observer reports a scroll or fling through it, the listener pushes the
 * position or velocity to every other observer. The notify methods instead send a position or a
 * date to all observers, and unregister drops every observer at once.
 */
package com.calletro.genericapp.helpers;

import com.calletro.genericapp.interfaces.IScrollListener;
import com.calletro.genericapp.interfaces.Observer;
import com.calletro.genericapp.interfaces.ScrollObservable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * it will be implemented as singletone
 * register all the listeners
 * and use them as needed
 */
public class SlidingObservable implements ScrollObservable {

    /**
     * Created lazily by the first getInstance call and reused afterwards.
     */
    private static SlidingObservable instance;
    //the list of observers
    private List<Observer> observers;

    /**
     * While true, calls arriving through the listener are dropped, so an observer that reports the
     * position just applied to it cannot start a new round of updates.
     */
    private volatile boolean isSyncing = false; // To avoid infinite loops when syncing
    private IScrollListener listener = new IScrollListener() {
        @Override
        public void onScrollChanged(Observer source, int scrollX) {
            if (isSyncing) return; // Prevent recursion
            isSyncing = true;

            for (Observer observer : observers) {
                if (observer != source) {
                    // Mirrored scrolls are applied without animation so the other observers follow
                    // the source at once.
                    observer.updateScrollPosition(scrollX, false);
                }
            }
            isSyncing = false;
        }

        @Override
        public void onFling(Observer source, int velocityX) {
            if (isSyncing) return; // Prevent recursion
            isSyncing = true;

            for (Observer obs : observers) {
                if (obs != source) {
                    obs.horizontalFling(velocityX);
                }
            }
            isSyncing = false;
        }
    };


    private SlidingObservable() {
        observers = new ArrayList<>();
    }

    public static SlidingObservable getInstance() {
        if (instance == null) {
            instance = new SlidingObservable();
        }
        return instance;
    }

    @Override
    public void register(Observer observer) {
        // Registering the same observer twice keeps a single list entry, but the listener is set
        // on it again each time.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        observer.setScrollListener(listener);
    }


    @Override
    public void unregister() {
        // Takes no argument and empties the whole list, so one observer cannot be removed on its
        // own; listener calls after this reach no one.
        observers.clear();
    }

    @Override
    public void notifyScrollChange(int scrollX, boolean animated) {
        // Unlike the listener, this reaches every observer, the caller's own included, and passes
        // the animated flag through.
        for (Observer setupSetFragment : observers) {
            setupSetFragment.updateScrollPosition(scrollX, animated);
        }
    }

    @Override
    public void notifyPageChange(Date selectedDate) {
        for (Observer setupSetFragment : observers) {
            setupSetFragment.updatePageState(selectedDate);
        }
    }

}
