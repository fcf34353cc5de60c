/*
 * Builds the tab entries for a tab selector fragment from either a collection or a category's
 * children. load picks the source from the metadata's source type, creates one loader and starts
 * it. On success, each result becomes a new ComponentMetaData built from the child template, with
 * the result's id and name, and is appended to the parent metadata; the list is reversed for
 * right-to-left layouts, and the fragment is then notified. An empty result or an error returns
 * without notifying the fragment.
 */
package com.calletro.genericapp.loaders;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.fragments.TabSelectorFragment;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.loader.json.APLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APModel;
import com.calletro.model.interfaces.Collectable;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.Collections;

public class TabFragmentLoader {
    TabSelectorFragment mFragment;
    /**
     * Holds the loader built by the most recent load call.
     */
    APLoader loader;
    String categoryDataSourceId;

	public TabFragmentLoader(TabSelectorFragment tabSelectorFragment, String categoryDataSourceId) {
        mFragment = tabSelectorFragment;
        this.categoryDataSourceId = categoryDataSourceId;
	}
	
	public void load(final ComponentMetaData componentMetaData, final ComponentMetaData childComponentMetaData) {
        // Source types are compared by enum name, ignoring case. Only COLLECTION and CATEGORY
        // build a loader, but the last line starts whatever loader this field holds either way.
        if(componentMetaData.getSourceType().name().equalsIgnoreCase(ComponentMetaData.DataSourceType.COLLECTION.name())) {
            // The collection id is found by using the metadata's data source ui tag as a property
            // key, whereas the category branch uses the id passed to the constructor.
            loader = new APCollectionLoader(AppData.getProperty("accountId"),
                    AppData.getProperty("broadcasterId"),
                    AppData.getProperty(componentMetaData.getDataSourceUiTag()),
                    new AsyncTaskListener<APCollection>() {

                        @Override
                        public void onTaskStart() {
                        }

                        @Override
                    public void onTaskComplete(APCollection bean) {
                	
                    	// Null or empty results return before any tab is added, so the fragment is
                    	// never told.
                    	if (bean == null || bean.getResults() == null || bean.getResults().size() <= 0 ) {
                    		return;
                    	}
                        
                        for (Collectable collectable : bean.getResults()) {
                            ComponentMetaData tabComponentMetaData = new ComponentMetaData(childComponentMetaData);
                            // Assumes every collection result is an APModel, since the id and name
                            // are read through that cast.
                            tabComponentMetaData.setDataSourceId(((APModel)collectable).getId());
                            tabComponentMetaData.setTitle(((APModel)collectable).getName());
                            componentMetaData.addComponent(tabComponentMetaData);
                        }

                        // Reversal covers the whole components list after appending; for example,
                        // tabs A, B and C become C, B, A.
                        if(componentMetaData.isRTL()){
                            Collections.reverse(componentMetaData.getComponents());
                        }

                        // The argument is null; the new tabs reach the fragment through
                        // componentMetaData, which was filled above.
                        mFragment.onSubCategoryLoaded(null);
                    }

                        @Override
                        public void handleException(Exception exception) {
                        }
                    });
        }
        else if(componentMetaData.getSourceType().name().equalsIgnoreCase(ComponentMetaData.DataSourceType.CATEGORY.name())) {
            // Builds one tab per child category, in the same way as the collection branch.
            loader = new APCategoryLoader(new AsyncTaskListener<APCategory>() {

                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(APCategory bean) {

                	if (bean == null || bean.getChildren() == null || bean.getChildren().size() <= 0 ) {
                		return;
                	}

                    for (APCategory category : bean.getChildren()) {
                        ComponentMetaData tabComponentMetaData = new ComponentMetaData(childComponentMetaData);
                        tabComponentMetaData.setDataSourceId(category.getId());
                        tabComponentMetaData.setTitle(category.getName());
                        componentMetaData.addComponent(tabComponentMetaData);
                    }

                    if (componentMetaData.isRTL()) {
                        Collections.reverse(componentMetaData.getComponents());
                    }

                    mFragment.onSubCategoryLoaded(null);
                }

                @Override
                public void handleException(Exception exception) {
                }
            }, categoryDataSourceId,
                AppData.getProperty("accountId"),
                AppData.getProperty("broadcasterId"));
        }

        loader.loadBean();
	}
}
