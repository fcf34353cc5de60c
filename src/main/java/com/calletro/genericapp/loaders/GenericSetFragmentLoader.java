/*
 * Loads the data for a generic set screen described by a ComponentMetaData tree and tells the
 * owning fragment once every started load has reported. Each source, which is a collection, a
 * category or an atom feed, is fetched asynchronously. Its listener pairs the result's children
 * with the child component metadata and rewrites each child's source type, id, title and screen id
 * from the matching model. Children typed as dynamic component lists are then loaded through the
 * same path. Two counters track how many loads were started and how many have reported, and
 * completion is signalled only when they are equal.
 */
package com.calletro.genericapp.loaders;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APCollection;
import com.calletro.model.APItemListCollection;
import com.calletro.model.APModel;
import com.calletro.model.interfaces.Collectable;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loader for GenericSetFragment
 */
public class GenericSetFragmentLoader {

    /**
     * Log tag used by every message from this loader and its listeners.
     */
    String TAG = "GenericSetBaseFragment";

    /**
     * Counts loads started by loadDataPerComponent. It grows again when dynamic child lists are
     * queued and is never decremented.
     */
    private int numOfLoadNeeded = 0;
    /**
     * Counts listener callbacks, success or failure alike. Neither counter is reset, so reusing
     * one instance for a second load carries the old counts forward.
     */
    private int currentloadNum = 0;
    private GenericSetBaseFragment mFragment;
    /**
     * The root metadata. Listeners at every level report it to the fragment and read its
     * addParentAsFirstCell flag, child loads included.
     */
    private ComponentMetaData mMetaData;


    public GenericSetFragmentLoader(GenericSetBaseFragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * Load the data associated with the metaData
     */
    public void loadGenericSetData(ComponentMetaData metaData) {
        // With null metadata, nothing starts and the fragment gets no callback.
        this.mMetaData = metaData;
        if (mMetaData != null) {
            loadDataPerComponent(metaData);
        }
    }

    private void loadDataPerComponent(ComponentMetaData metaData) {
        // A null source type, or one other than the three handled here, starts no load and leaves
        // the counter unchanged, so no callback follows for it.
        if (metaData.getSourceType() != null) {
            switch (metaData.getSourceType()) {
                case COLLECTION:
                    loadCollection(metaData);
                    numOfLoadNeeded++;
                    break;
                case CATEGORY:
                    loadCategory(metaData);
                    numOfLoadNeeded++;
                    break;
                case ATOM_FEED:
                    numOfLoadNeeded++;
                    loadAtomFeed(metaData);
                    break;
            }
        }
    }


    private void loadCategory(ComponentMetaData metaData) {

        APLogger.info(TAG, "Generic Loader, Category: source id= " + mMetaData.getDataSourceId());

        // The category id comes from the metadata and the account and broadcaster ids from AppData
        // properties; the result reaches ModelListener as an APModel.
        APCategoryLoader categoryLoader = new APCategoryLoader(new ModelListener(metaData),
                metaData.getDataSourceId(),
                AppData.getProperty("accountId"),
                AppData.getProperty("broadcasterId"));
        categoryLoader.loadBean();
    }

    private void loadCollection(ComponentMetaData metaData) {
        APLogger.info(TAG, "Generic Loader, Collection: source id= " + mMetaData.getDataSourceId());

        // Collection results also go to ModelListener, which tells collections and categories
        // apart by type when listing children.
        APCollectionLoader collectionLoader = new APCollectionLoader(AppData.getProperty("accountId"),
                AppData.getProperty("broadcasterId"),
                metaData.getDataSourceId(), new ModelListener(metaData));
        collectionLoader.loadBean();
    }


    private void loadAtomFeed(ComponentMetaData metaData) {
        APLogger.info(TAG, "Generic Loader, Atom Feed: source id= " + mMetaData.getDataSourceId());

        // For atom feeds the data source id is the feed location; child feed components get it
        // from a category's link url or an entry's content src below.
        APAtomFeedLoader feedLoader = new APAtomFeedLoader(new AtomFeedListener(metaData), metaData.getDataSourceId());
        feedLoader.loadBean();
    }


    /*
     * This listener is to be used for initial LOADING of top level data NOT DYNAMIC COMPONENT LOAD LIST
     *  It will call the DYNAMIC COMPONENT LOAD LIST if needed
     * */
    private abstract class BaseListener<T> implements AsyncTaskListener<T> {

        /**
         * The metadata this listener's load was started for; its child component list is resized
         * and rewritten in place when the result arrives.
         */
        ComponentMetaData metaData;

        BaseListener(ComponentMetaData metaData) {
            this.metaData = metaData;
        }

        @Override
        public void onTaskStart() {
            APLogger.error(TAG, "TopLevelLoaderListener, onTaskStart");
        }

        @Override
        public void handleException(Exception e) {
            // A failure still counts as a finished load so the set can complete, but no children
            // of the failed source are rewritten or queued.
            APLogger.error(TAG, "TopLevelLoaderListener, Exception" + e);
            currentloadNum++;
            if (numOfLoadNeeded == currentloadNum) {
                // Only the fragment is notified on this path; the activity callback made in
                // onLoadFinished is not.
                mFragment.onGenericSetDataLoaded(mMetaData);
            }
        }

        @Override
        public void onTaskComplete(T result) {
            APLogger.error(TAG, "TopLevelLoaderListener, onTaskComplete");

            // A failed load goes to handleException, which counts it as completed there.
            currentloadNum++;
            // Must be non-null, since its size is read below without a check.
            ArrayList<ComponentMetaData> childComponents = metaData.getComponents();
            List<Object> childResults = getResultChildren(result);
            // When the root's flag is set, the result itself becomes child 0, which shifts every
            // real child result by one position.
            if (mMetaData.isAddParentAsFirstCell()) {
                childResults.add(0, result);
            }
            if (childComponents.size() > 0) {
                Map<ComponentMetaData, Object> dynamicComponentParams = new LinkedHashMap<>();

                // The two lists are made the same length. For example, 2 components and 5 results
                // add 3 copies of the second component, while 4 components and 1 result keep only
                // the first. No results at all removes every child component.
                if (childComponents.size() < childResults.size()) {
                    int lastIndex = childResults.size();
                    for (int i = childComponents.size(); i < lastIndex; i++) {
                        childComponents.add(new ComponentMetaData(childComponents.get(childComponents.size() - 1)));
                    }
                } else if (childComponents.size() > childResults.size()) {
                    int lastIndex = childComponents.size();
                    for (int i = childResults.size(); i < lastIndex; i++) {
                        childComponents.remove(childComponents.size() - 1);
                    }
                }
                // index walks the results in step with the components, which the resizing above
                // keeps aligned.
                int index = 0;
                // Children already marked PRELOADED_DATA keep their source settings; every other
                // child takes its source from the result at the same position.
                for (ComponentMetaData childComponent : childComponents) {
                    // Dont override preloaded_data
                    if (childComponent.getSourceType() == null ||
                            !ComponentMetaData.DataSourceType.PRELOADED_DATA.name().equals(
                                    childComponent.getSourceType().name()
                            )) {
                        if (childResults.get(index) instanceof APCollection) {
                            childComponent.setSourceType(ComponentMetaData.DataSourceType.COLLECTION);
                            childComponent.setDataSourceId(((APModel) childResults.get(index)).getId());
                            childComponent.setTitle(((APModel) childResults.get(index)).getName());
                        } else if (childResults.get(index) instanceof APCategory) {
                            APCategory category = (APCategory) childResults.get(index);
                            childComponent.setTitle(category.getName());
                            // Atom categories become feed sources using their link url, so a later
                            // load of them goes through AtomFeedListener, not ModelListener.
                            if (category.isAtomCategory()) {
                                childComponent.setSourceType(ComponentMetaData.DataSourceType.ATOM_FEED);
                                childComponent.setDataSourceId(category.getLink_url());
                            } else {
                                childComponent.setSourceType(ComponentMetaData.DataSourceType.CATEGORY);
                                childComponent.setDataSourceId(category.getId());
                            }
                        } else if (childResults.get(index) instanceof APItemListCollection) {
                            childComponent.setSourceType(ComponentMetaData.DataSourceType.ITEM_LIST);
                            childComponent.setDataSourceId(((APModel) childResults.get(index)).getId());
                            childComponent.setTitle(((APModel) childResults.get(index)).getName());
                        } else if (childResults.get(index) instanceof APChannel) {
                            childComponent.setSourceType(ComponentMetaData.DataSourceType.CHANNEL);
                            childComponent.setDataSourceId(((APModel) childResults.get(index)).getId());
                            childComponent.setTitle(((APModel) childResults.get(index)).getName());
                        } else if (childResults.get(index) instanceof APAtomFeed) {
                            childComponent.setSourceType(ComponentMetaData.DataSourceType.ATOM_FEED);
                            childComponent.setDataSourceId(((APAtomFeed) childResults.get(index)).getContent().src);
                            childComponent.setTitle(((APAtomFeed) childResults.get(index)).getTitle());
                            childComponent.setScreenID(((APAtomFeed) childResults.get(index)).getScreenId());
                        }
                        // Any APModel result then overwrites the screen id, including one already
                        // set by a branch above.
                        if (childResults.get(index) instanceof APModel) {
                            childComponent.setScreenID(((APModel) childResults.get(index)).getScreenId());
                        }
                    }
                    // Dynamic lists are collected even when preloaded, and the LinkedHashMap keeps
                    // them in the order the children appear.
                    if (ComponentMetaData.ComponentType.DYNAMIC_COMPONENT_LIST == childComponent.getComponentType()) {
                        dynamicComponentParams.put(childComponent, childResults.get(index));
                    }
                    index++;
                }
                // With no dynamic children this load is done; onLoadFinished still waits until
                // every other started load has reported.
                if (dynamicComponentParams.size() == 0) {
                    onLoadFinished(result);
                } else if ((numOfLoadNeeded) < dynamicComponentParams.size() + 1) {
                    // Load the DYNAMIC COMPONENT LOAD LIST
                    for (ComponentMetaData metaData : dynamicComponentParams.keySet()) {
                        // Children are queued only while numOfLoadNeeded is below their count plus
                        // one. Tracing a first root load with 2 dynamic children: 1 < 3, so both
                        // start and numOfLoadNeeded becomes 3. When those children report, another
                        // level starts only if a child yields more than 2 dynamic lists.
                        loadDataPerComponent(metaData);
                    }
                } else {
                    // Otherwise the dynamic children are not loaded, and this load is treated as
                    // finished.
                    onLoadFinished(result);
                }

            } else {
                onLoadFinished(result);
            }
        }

        /**
         * Reports only from the callback that brings currentloadNum up to numOfLoadNeeded. A
         * GenericSetActivity host is also told, with the result of whichever load finished last.
         */
        private void onLoadFinished(T results) {
            if (numOfLoadNeeded == currentloadNum) {
                mFragment.onGenericSetDataLoaded(mMetaData);
                if (mFragment.getActivity() instanceof GenericSetActivity) {
                    ((GenericBaseFragmentActivity) mFragment.getActivity()).onGenericSetDataLoaded(results);
                }
            }
        }

        /**
         * Implementations return a new mutable list, because onTaskComplete may insert the parent
         * result at index 0.
         */
        protected abstract List<Object> getResultChildren(T result);
    }

    /* Top level loader listener to handle feeds.
     * This listener is to be used for initial load NOT DYNAMIC COMPONENT LOAD LIST
     * */
    private class AtomFeedListener extends BaseListener<APAtomFeed> {

        AtomFeedListener(ComponentMetaData metaData) {
            super(metaData);
        }

        @Override
        protected List<Object> getResultChildren(APAtomFeed result) {
            List<Object> resultList = new ArrayList<>();
            // Feed entries become the children, and a feed without entries yields an empty list.
            List<APAtomEntry> entries = result.getEntries();
            if (entries != null) {
                resultList.addAll(entries);
            }
            return resultList;
        }
    }

    /**
     * This class ModelListener will listen for APModel
     */
    private class ModelListener extends BaseListener<APModel> {

        ModelListener(ComponentMetaData metaData) {
            super(metaData);
        }

        @Override
        protected List<Object> getResultChildren(APModel result) {
            // Collections contribute their results and categories their child categories; any
            // other model type yields an empty list.
            List<Object> resultList = new ArrayList<>();
            if (result instanceof APCollection) {
                List<Collectable> childResults = ((APCollection) result).getResults();
                if (childResults != null) {
                    resultList.addAll(childResults);
                }
            } else if (result instanceof APCategory) {
                List<APCategory> childResults = ((APCategory) result).getChildren();
                if (childResults != null) {
                    resultList.addAll(childResults);
                }
            }
            return resultList;
        }
    }
}
