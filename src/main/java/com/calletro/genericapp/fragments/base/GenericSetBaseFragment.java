package com.calletro.genericapp.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.components.styles.CompositeComponentStyle;
import com.calletro.genericapp.components.views.ComponentLayout;
import com.calletro.genericapp.components.views.CompositeComponentListLayout;
import com.calletro.genericapp.components.views.DoubleColumnLayout;
import com.calletro.genericapp.components.views.DynamicComponentListLayout;
import com.calletro.genericapp.components.views.StickySelectorLayout;
import com.calletro.genericapp.components.views.TabSwipeLayout;
import com.calletro.genericapp.loaders.GenericSetFragmentLoader;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;

/**
 * A screen of components described by a ComponentMetaData given as JSON in the arguments
 * (GenericFragmentUtil.METADATA_JSON_KEY), with its data source in SOURCE_TYPE and SOURCE_ID.
 * When the screen's own source is a collection, category or atom feed, the source is loaded
 * first (GenericSetFragmentLoader), so that each child component shows one of its items and a
 * GenericSetActivity hears of the loaded data; then the components are built in a component list
 * layout and load their data.
 */
public class GenericSetBaseFragment extends Fragment {

    private static final String TAG = GenericSetBaseFragment.class.getSimpleName();

    private ComponentMetaData metaData;
    private ViewGroup componentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metaData = readMetaData(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.generic_set_fragment_layout, container, false);
        componentContainer = (ViewGroup) rootView.findViewById(R.id.generic_set_component_container);

        if (metaData == null) {
            APLogger.error(TAG, "No component metadata for this screen");
        } else {
            loadScreen(metaData);
        }
        return rootView;
    }

    /**
     * Loads what the screen needs and then builds its components.
     */
    protected void loadScreen(ComponentMetaData screenMetaData) {
        if (needsSourceLoading(screenMetaData)) {
            new GenericSetFragmentLoader(this).loadGenericSetData(screenMetaData);
        } else {
            buildComponents(screenMetaData);
        }
    }

    /**
     * Called by GenericSetFragmentLoader when the screen's source was loaded and the child
     * components got their sources.
     */
    public void onGenericSetDataLoaded(ComponentMetaData loadedMetaData) {
        if (componentContainer != null && isAdded()) {
            buildComponents(loadedMetaData);
        }
    }

    /**
     * Reports the screen view with the analytics type and name given in the arguments.
     */
    public void sendAnalytics() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            AnalyticsAgentUtil.setScreenView(arguments.getString("analytics_screen_type"),
                    arguments.getString("analytics_screen_name"));
        }
    }

    /**
     * Reads the metadata JSON of the arguments and applies their data source to it.
     */
    protected static ComponentMetaData readMetaData(Bundle arguments) {
        if (arguments == null) {
            return null;
        }
        String json = arguments.getString(GenericFragmentUtil.METADATA_JSON_KEY);
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        ComponentMetaData componentMetaData = SerializationUtils.fromJson(json, ComponentMetaData.class);
        if (componentMetaData != null) {
            ComponentMetaData.DataSourceType sourceType =
                    ComponentMetaData.DataSourceType.fromName(arguments.getString(GenericFragmentUtil.SOURCE_TYPE));
            if (sourceType != null) {
                componentMetaData.setSourceType(sourceType);
            }
            String sourceId = arguments.getString(GenericFragmentUtil.SOURCE_ID);
            if (StringUtil.isNotEmpty(sourceId)) {
                componentMetaData.setDataSourceId(sourceId);
            }
        }
        return componentMetaData;
    }

    private static boolean needsSourceLoading(ComponentMetaData componentMetaData) {
        ComponentMetaData.DataSourceType sourceType = componentMetaData.getSourceType();
        boolean loadableSource = sourceType == ComponentMetaData.DataSourceType.COLLECTION
                || sourceType == ComponentMetaData.DataSourceType.CATEGORY
                || sourceType == ComponentMetaData.DataSourceType.ATOM_FEED;
        return loadableSource && StringUtil.isNotEmpty(componentMetaData.getDataSourceId());
    }

    /**
     * Shows the screen's components: a component list, a double column, a sticky selector or a tab
     * swipe screen as it is, and any other single component as the only row of a composite list.
     */
    protected void buildComponents(ComponentMetaData screenMetaData) {
        ComponentLayout layout;
        ComponentMetaData layoutMetaData = screenMetaData;

        switch (screenMetaData.getComponentType()) {
            case DYNAMIC_COMPONENT_LIST:
                layout = new DynamicComponentListLayout(getActivity());
                break;
            case COMPOSITE_COMPONENT_LIST:
                layout = new CompositeComponentListLayout(getActivity());
                break;
            case DOUBLE_COLUMN:
                layout = new DoubleColumnLayout(getActivity());
                break;
            case SELECTOR:
            case TAB_SELECTOR:
                layout = new StickySelectorLayout(getActivity(), null);
                break;
            case TAB_SWIPE:
                layout = new TabSwipeLayout(getActivity());
                break;
            default:
                layout = new CompositeComponentListLayout(getActivity());
                layoutMetaData = new ComponentMetaData(ComponentMetaData.ComponentType.COMPOSITE_COMPONENT_LIST);
                ComponentStyle listStyle = new ComponentStyle();
                listStyle.setComponentLayout(CompositeComponentStyle.LayoutType.COMPOSITE_LIST_01.name());
                layoutMetaData.setComponentStyle(listStyle);
                layoutMetaData.addComponent(screenMetaData);
                break;
        }

        showLayout(layout, layoutMetaData);
    }

    /**
     * Puts the layout in the screen, then builds and loads it.
     */
    protected void showLayout(ComponentLayout layout, ComponentMetaData layoutMetaData) {
        componentContainer.removeAllViews();
        layout.setFragmentContainer(this);
        layout.init(layoutMetaData);
        componentContainer.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.load();
    }
}
