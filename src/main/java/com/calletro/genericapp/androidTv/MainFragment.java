/*
 * Sets up the TV browse screen. Once the activity is created it applies the headers, brand colour
 * and badge, takes the BackgroundManager and registers a factory that builds a content fragment
 * for each APPageRow. When its view is created it asks the hosting TvMainActivity's content
 * configurator to configure that activity's content. The factory resolves the row's screen through
 * TvScreensManager and logs the menu selection. It then picks a grid fragment or a rows fragment
 * by counting the screen's non-detail UI components, and passes the screen and data model as
 * arguments.
 */
package com.calletro.genericapp.androidTv;

import android.app.Fragment;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import android.util.Log;
import android.view.View;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.androidTv.views.ZappDetailRowsFragment;
import com.calletro.genericapp.androidTv.views.ZappGridFragment;
import com.calletro.model.APModel;
import com.calletro.util.OSUtil;
import com.calletro.zapproot.datatype.APPageRow;

import java.util.HashMap;
import java.util.Map;

/**
 * Browse screen whose side menu rows open the matching Zapp screens.
 */
public class MainFragment extends BrowseFragment {
    private static final String TAG = "MainFragment";

    private BackgroundManager mBackgroundManager;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);

        setupUi();
        prepareBackgroundManager();
        enableMainFragmentScaling(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires a TvMainActivity host; any other host throws ClassCastException.
        // contentConfigurator is already set here, because TvMainActivity assigns it before adding
        // this fragment.
        TvMainActivity activity = (TvMainActivity) getActivity();
        activity.contentConfigurator.configureContent(
                activity,
                activity.isMainActivity(),
                activity.getSupportFragmentManager(),
                activity.getLayoutInflater(),
                activity.findViewById(android.R.id.content),
                activity.getInitialNavigationMenuItemType());
    }


    private void setupUi() {
        setHeadersState(HEADERS_ENABLED);
        setBrandColor(getResources().getColor(OSUtil.getColorResourceIdentifier("tv_brand_color")));
        setBadgeDrawable(getActivity().getResources().
                getDrawable(OSUtil.getDrawableResourceIdentifier("tv_app_badge")));
    }

    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        // Ties APPageRow headers to PageRowFragmentFactory, which builds the page for each
        // selected row.
        getMainFragmentRegistry().registerFragment(APPageRow.class, new PageRowFragmentFactory(mBackgroundManager));
    }

    /**
     * Disables the headers panel when the side menu has exactly one entry. The factory calls it,
     * so the check runs each time a page fragment is created.
     */
    private void updateHeadersStateIfNeeded() {
        if (mustHideSideMenu() && getHeadersState() != HEADERS_DISABLED) {
            setHeadersState(HEADERS_DISABLED);
        }
    }

    /**
     * The null checks make this false until the headers fragment and its adapter exist.
     */
    private boolean mustHideSideMenu() {
        return getHeadersFragment() != null && getHeadersFragment().getAdapter() != null
                && getHeadersFragment().getAdapter().size() == 1;
    }


    private class PageRowFragmentFactory extends BrowseFragment.FragmentFactory {

        private final BackgroundManager mBackgroundManager;

        PageRowFragmentFactory(BackgroundManager backgroundManager) {
            this.mBackgroundManager = backgroundManager;
        }

        @Override
        public Fragment createFragment(Object rowObj) {
            updateHeadersStateIfNeeded();
            // Rows reaching this factory are APPageRow, the registered class. A screen ID with no
            // matching screen leaves tvZappScreen null and throws at the size call below.
            APPageRow apPageRow = ((APPageRow) rowObj);
            APModel apModel = apPageRow.getApModel();
            String screenId = apModel.getScreenId();
            TvZappScreen tvZappScreen = TvScreensManager
                    .getInstance()
                    .getScreenInstanceFromID(screenId);
            Fragment fragment;

            Map<String, String> analyticsMap = new HashMap<String, String>();
            analyticsMap.put("Selected Menu Item" ,apModel.getName());
            AnalyticsAgentUtil.logEvent("Menu: Select Menu Item", analyticsMap);

            // Only the first component is checked for DETAIL_VIEW, and an empty list throws at
            // get(0). Example: [DETAIL_VIEW, GRID] gives 2 - 1 = 1, so a grid fragment.
            // [DETAIL_VIEW, ROW, ROW] gives 2, so a rows fragment.
            int gridComponentsCount = tvZappScreen.uiComponents.size();
            boolean hasDetailView = tvZappScreen.uiComponents.get(0).type == TvZappScreen.ZappComponentType.DETAIL_VIEW;
            if (gridComponentsCount - (hasDetailView ? 1 : 0) == 1) {
                fragment = new ZappGridFragment();
            } else {
                fragment = new ZappDetailRowsFragment();
                ((ZappDetailRowsFragment) fragment).enableScaling(true);
            }
            // The created fragment receives the screen and its model under the keys "zapp_screen"
            // and "data_model".
            Bundle bundle = new Bundle();
            bundle.putSerializable("zapp_screen", tvZappScreen);
            bundle.putSerializable("data_model", apPageRow.getApModel());
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
