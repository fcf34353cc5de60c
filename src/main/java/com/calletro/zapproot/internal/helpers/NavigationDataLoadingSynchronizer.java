/*
 * Fans out each added ParentRequest to a NavigationDataLoader and gathers the answers in fixed
 * slots. addRequest builds the list, and loadAll resets the shared state and starts every request.
 * Each request's callback either fills its slot or marks the whole run failed, under a lock. The
 * listener is told at most once per loadAll.
 */
package com.calletro.zapproot.internal.helpers;

import com.calletro.util.APLogger;
import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs several navigation data requests and reports once: with all results, in the order the
 * requests were added, when every request succeeded, or with the first failure.
 */
public class NavigationDataLoadingSynchronizer {
    private static final String TAG = NavigationDataLoadingSynchronizer.class.getSimpleName();

    /**
     * Receives the outcome of {@link #loadAll(NavigationDataLoader, Listener)}.
     */
    public interface Listener {
        void onAllNavigationDataLoadingFinished(ArrayList<Result> result);

        void onNavigationDataLoadingFailure(Exception error);
    }

    /**
     * The items loaded for one request, under the request's data tag.
     */
    public static class Result {
        public String dataTag;
        public List<NavigationMenuItem> navigationMenuItems;
    }

    private final List<NavigationDataLoader.ParentRequest> requests = new ArrayList<>();
    /**
     * Slot i holds the result of the i-th added request, so completion order does not matter. For
     * three requests answering in the order 2, 0, 1, pendingCount goes 3, 2, 1, 0, and the list
     * still reads 0, 1, 2.
     */
    private Result[] results;
    private int pendingCount;
    private boolean failed;
    private Listener listener;

    public void addRequest(NavigationDataLoader.ParentRequest request) {
        requests.add(request);
    }

    /**
     * Starts every added request on the loader. With no requests the listener hears at once of an
     * empty result.
     */
    public void loadAll(NavigationDataLoader loader, Listener listener) {
        this.listener = listener;
        // Reset on every call, so loadAll may run again, repeating all requests added so far.
        results = new Result[requests.size()];
        pendingCount = requests.size();
        failed = false;

        if (requests.isEmpty()) {
            // Reported synchronously, before loadAll returns.
            listener.onAllNavigationDataLoadingFinished(new ArrayList<Result>());
            return;
        }

        for (int i = 0; i < requests.size(); i++) {
            final int index = i;
            final NavigationDataLoader.ParentRequest request = requests.get(i);
            loader.loadNavigationMenuItems(request, new NavigationDataLoader.Listener() {
                @Override
                public void onNavigationMenuItemsLoaded(List<NavigationMenuItem> navigationMenuItems) {
                    onRequestLoaded(index, request, navigationMenuItems);
                }

                @Override
                public void onNavigationMenuItemsLoadingFailure(Exception e) {
                    onRequestFailed(request, e);
                }
            });
        }
    }

    private void onRequestLoaded(int index, NavigationDataLoader.ParentRequest request, List<NavigationMenuItem> items) {
        ArrayList<Result> finished = null;
        synchronized (this) {
            // A second success for the same slot, or any success after a failure, is dropped.
            if (failed || results[index] != null) {
                return;
            }
            Result result = new Result();
            result.dataTag = request.dataTag;
            result.navigationMenuItems = items;
            results[index] = result;
            pendingCount--;
            if (pendingCount == 0) {
                finished = new ArrayList<>();
                for (Result r : results) {
                    finished.add(r);
                }
            }
        }
        // Called after leaving the lock, so the listener's work does not hold it.
        if (finished != null) {
            listener.onAllNavigationDataLoadingFinished(finished);
        }
    }

    private void onRequestFailed(NavigationDataLoader.ParentRequest request, Exception e) {
        synchronized (this) {
            // Only the first failure is reported, and none once every request has succeeded.
            if (failed || pendingCount == 0) {
                return;
            }
            failed = true;
        }
        APLogger.error(TAG, "navigation data loading failed for " + request.uiTag, e);
        listener.onNavigationDataLoadingFailure(e);
    }
}
