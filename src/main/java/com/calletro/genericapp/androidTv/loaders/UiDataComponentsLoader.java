/*
 * Fetches the data for every UI component of a screen and turns each result into a card row, keyed
 * in an insertion-ordered map so rows keep the screen's component order. loadGenericSetData
 * reserves a slot per component, then loadDataPerComponent starts a category, collection or atom
 * feed loader and raises the expected-load count. Each per-component listener advances the
 * completed count on success or failure, and the callback that makes the two counts equal hands
 * the whole map to the listener from the constructor. The map and both counters live on the
 * instance and are never reset, so one instance serves one screen load.
 */
package com.calletro.genericapp.androidTv.loaders;

import com.calletro.genericapp.androidTv.TvZappScreen;
import com.calletro.genericapp.androidTv.interfaces.ZappUiLoaderListener;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.genericapp.androidTv.models.parser.CardsParser;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class UiDataComponentsLoader {
    String TAG = "UiDataComponentsLoader";

    /**
     * Keys go in with null values before loading, so a component whose source type is null stays
     * mapped to null in the delivered map.
     */
    Map<TvZappScreen.ZappUiComponent, CardRow> cardRowsList = new LinkedHashMap<>();

    private ZappUiLoaderListener fragmentLoaderListener;

    /**
     * Number of loads started; compared with currentloadNum to spot the final callback.
     */
    private int numOfLoadNeeded = 0;
    private int currentloadNum = 0;


    public UiDataComponentsLoader(ZappUiLoaderListener fragmentLoaderListener) {
        this.fragmentLoaderListener = fragmentLoaderListener;
    }


    /**
     * If the screen is null or no component has a known source type, no load starts and
     * onComponentsUpdate is never called.
     */
    public void loadGenericSetData(TvZappScreen pZappScreen) {
        if (pZappScreen != null) {
            for (TvZappScreen.ZappUiComponent component : pZappScreen.uiComponents) {
                if (component != null) {
                    // Inserting the key before its load starts fixes its position in the map, even
                    // if results arrive in another order.
                    cardRowsList.put(component, null);

                    loadDataPerComponent(component);
                }
            }
        }
    }


    public void loadDataPerComponent(TvZappScreen.ZappUiComponent pComponentMetaData) {
        String componentSourceId = pComponentMetaData.dataSource.source;
        // A component with no source type starts no load and leaves the expected count unchanged.
        if (pComponentMetaData.dataSource.type == null) {
            return;
        }
        switch (pComponentMetaData.dataSource.type) {
            case COLLECTION:
                loadCollection(componentSourceId, new ComponentLoaderListener(pComponentMetaData));
                // The expected count grows only for types that actually start a loader.
                numOfLoadNeeded++;
                break;
            case ATOM_FEED:
                loadAtomFeed(componentSourceId, new ComponentLoaderListener(pComponentMetaData));
                numOfLoadNeeded++;
                break;
            case  CATEGORY:
                loadCategory(componentSourceId, new ComponentLoaderListener(pComponentMetaData));
                numOfLoadNeeded++;
                break;
        }
        APLogger.info(TAG, "DataComponentsLoader Loader, "+ pComponentMetaData.dataSource.type +": source id= " + pComponentMetaData.dataSource.source);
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


    private void loadAtomFeed(String feedId, AsyncTaskListener<APModel> listener) {
        (new APAtomFeedLoader(listener, feedId)).loadBean();
    }


    private class ComponentLoaderListener implements AsyncTaskListener<APModel> {
        /**
         * The component this listener fills; it is the map key for the result or the entry removed
         * on failure.
         */
        TvZappScreen.ZappUiComponent ComponentMetaData;

        public ComponentLoaderListener(TvZappScreen.ZappUiComponent pComponentMetaData) {
            this.ComponentMetaData = pComponentMetaData;
        }

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(APModel pModel) {
            APLogger.debug(TAG, "TopLevelLoaderListener, onTaskComplete: " + ComponentMetaData.dataSource.source);
            // Counts successes and failures alike. With three components, the update fires on the
            // third completion.
            currentloadNum++;
            CardsParser parser = new CardsParser();
            // The parsed row replaces this component's null placeholder, keeping its original
            // position in the map.
            CardRow cardRow = parser.fromAPModel(pModel);
            cardRowsList.put(ComponentMetaData, cardRow);

            // Notify the listener only once every requested component has loaded
            if (numOfLoadNeeded == currentloadNum) {
                // The listener receives this loader's own map rather than a copy.
                fragmentLoaderListener.onComponentsUpdate(cardRowsList);
            }
        }

        @Override
        public void handleException(Exception e) {
            // A failed load is logged and its entry dropped, but currentloadNum still advances
            // so the remaining rows are delivered.
            APLogger.error(TAG, "TopLevelLoaderListener, id= " + ComponentMetaData.dataSource.source + ", Exception= " + e);
            cardRowsList.remove(ComponentMetaData);
            currentloadNum++;
            if (numOfLoadNeeded == currentloadNum) {
                fragmentLoaderListener.onComponentsUpdate(cardRowsList);
            }
        }
    }


}
