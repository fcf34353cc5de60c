package com.calletro.genericapp.fragments;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.views.TabSwipeLayout;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.loaders.TabFragmentLoader;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.model.APCategory;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;

/**
 * A screen of tabs, one per child of a category (CATEGORY_DATA_SOURCE_ID) or per item of a
 * collection. The tabs are built from the child metadata of the arguments and shown by the
 * screen's tab component once they are loaded.
 */
public class TabSelectorFragment extends GenericSetBaseFragment {

    private static final String TAG = TabSelectorFragment.class.getSimpleName();

    private ComponentMetaData screenMetaData;

    @Override
    protected void loadScreen(ComponentMetaData metaData) {
        screenMetaData = metaData;
        String childJson = getArguments().getString(GenericFragmentUtil.SELECTOR_CATEGORY_CHILD_METADATA_JSON_KEY);
        ComponentMetaData childMetaData = StringUtil.isEmpty(childJson) ? null
                : SerializationUtils.fromJson(childJson, ComponentMetaData.class);
        if (childMetaData == null || metaData.getSourceType() == null) {
            APLogger.error(TAG, "Tab screen needs a data source and a child component");
            return;
        }
        String categoryId = getArguments().getString(GenericFragmentUtil.CATEGORY_DATA_SOURCE_ID);
        if (StringUtil.isEmpty(metaData.getDataSourceId())) {
            metaData.setDataSourceId(categoryId);
        }
        new TabFragmentLoader(this, categoryId).load(metaData, childMetaData);
    }

    /**
     * A tab swipe screen is shown in a tab layout (one tab per child of the category); any other
     * screen as in GenericSetBaseFragment.
     */
    @Override
    protected void buildComponents(ComponentMetaData metaData) {
        if (metaData.getComponentType() == ComponentMetaData.ComponentType.TAB_SWIPE) {
            showLayout(new TabSwipeLayout(getActivity()), metaData);
        } else {
            super.buildComponents(metaData);
        }
    }

    /**
     * Called by TabFragmentLoader when the tabs were added to the screen metadata. The category is
     * not used; the tabs are read from the metadata.
     */
    public void onSubCategoryLoaded(APCategory category) {
        if (getView() != null && isAdded()) {
            buildComponents(screenMetaData);
        }
    }
}
