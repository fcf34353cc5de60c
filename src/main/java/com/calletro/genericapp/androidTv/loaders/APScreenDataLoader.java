/*
 * Loads one top-level model for a screen, either from an existing model's id or from a screen data
 * source, and forwards the result to the listener given at construction. Each request builds a
 * category or collection loader from the id plus the account and broadcaster ids read from app
 * properties, then starts it with loadBean. A fresh inner listener per request passes completion
 * and errors on to the constructor's listener, and also logs errors. Requests share no state
 * beyond that listener.
 */
package com.calletro.genericapp.androidTv.loaders;

import com.calletro.genericapp.androidTv.TvZappScreen;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APModel;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

public class APScreenDataLoader {
    String TAG = "UiDataComponentsLoader";

    private AsyncTaskListener dataLoaderListener;

    public APScreenDataLoader(AsyncTaskListener<APModel> listener) {
        dataLoaderListener = listener;
    }


    /**
     * Only category and collection models start a load; for any other model type this method
     * returns without calling the listener.
     */
    public void loadData(APModel pApModel) {
        if (pApModel instanceof APCategory) {
            loadCategory(pApModel.getId(), new TopLevelLoaderListener());

        } else if (pApModel instanceof APCollection) {
            loadCollection(pApModel.getId(), new TopLevelLoaderListener());
        }
    }

    public void loadData(TvZappScreen.DataSource pZappDataSource) {
        // A source with no type starts nothing, so no callback follows.
        if (pZappDataSource.type == null) {
            return;
        }
        switch (pZappDataSource.type) {
            case COLLECTION:
                loadCollection(pZappDataSource.source, new TopLevelLoaderListener());
                break;
            // Atom feed sources start no loader here, so the listener gets no callback for them.
            case ATOM_FEED:
                break;
            case  CATEGORY:
                loadCategory(pZappDataSource.source, new TopLevelLoaderListener());
                break;
        }

    }


    private void loadCategory(String dataId, AsyncTaskListener<APModel> listener) {
        (new APCategoryLoader(listener,
                dataId,
                AppData.getProperty("accountId")
                , AppData.getProperty("broadcasterId"))).loadBean();
    }

    private void loadCollection(String dataId, AsyncTaskListener<APModel> listener) {
        (new APCollectionLoader(AppData.getProperty("accountId")
                , AppData.getProperty("broadcasterId")
                , dataId, listener)).loadBean();
    }


    private void loadAtomFeed(String feedId, AsyncTaskListener<APFeed> listener) {
        (new APAtomFeedLoader(listener, feedId)).loadBean();
    }


    private class TopLevelLoaderListener implements AsyncTaskListener<APModel> {
        @Override
        public void onTaskStart() {
        }

        /**
         * The loaded model is passed on unchanged; nothing is parsed at this level.
         */
        @Override
        public void onTaskComplete(APModel pModel) {
            dataLoaderListener.onTaskComplete(pModel);
        }

        @Override
        public void handleException(Exception e) {
            // The outer listener is told before the error is logged.
            dataLoaderListener.handleException(e);
            APLogger.error(TAG, "TopLevelLoaderListener, Exception= " + e);
        }
    }
}
