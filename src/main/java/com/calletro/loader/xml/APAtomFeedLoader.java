package com.calletro.loader.xml;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.loader.json.APLoader;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;

import rx.functions.Action1;

/**
 * Loads an atom feed (JSON form) from its URL. Each entry of the result knows the title of the
 * feed it came from. The feed is not one of the content server's models (APModel), so the
 * listener gets it from this loader rather than through getBean.
 */
public class APAtomFeedLoader extends APLoader {

    protected transient APAtomFeed feed;

    public APAtomFeedLoader() {}

    public APAtomFeedLoader(AsyncTaskListener asyncTaskListener, String feedUrl) {
        super(asyncTaskListener);
        queryUrl = feedUrl;
        APLogger.debug(TAG, "Url " + queryUrl);
    }

    /**
     * Requests the feed like any loader; the listener gets the feed on the main thread.
     */
    @Override
    public void loadBean() {
        asyncTaskListener.onTaskStart();
        getLoaderObservable().subscribe(new Action1<APLoader>() {
            @Override
            public void call(APLoader loader) {
                handleLoadResult(loader);
                asyncTaskListener.onTaskComplete(feed);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                asyncTaskListener.handleException(error instanceof Exception ? (Exception) error : new Exception(error));
            }
        });
    }

    @Override
    protected APLoader fromJson(String json) {
        APAtomFeedLoader result = new APAtomFeedLoader();
        result.feed = SerializationUtils.fromJson(json, APAtomFeed.class);
        if (result.feed != null) {
            for (APAtomEntry entry : result.feed.getEntries()) {
                entry.setAtomFeedName(result.feed.getTitle());
            }
        }
        return result;
    }

    /**
     * Always null: the feed is not an APModel; loadBean hands the feed to the listener.
     */
    @Override
    public APModel getBean() {
        return null;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        this.feed = ((APAtomFeedLoader) loader).feed;
    }
}
