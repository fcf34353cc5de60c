/*
 * Pager adapter that turns each tab's image holder into a fragment built by GenericFragmentUtil.
 * For a position it reads the holder's screen id, data source type and source, then takes one of
 * three routes: the UI-builder configuration, a forced screen type, or resolution from the
 * constructor screen name, the holder's screen id or its ui tag. The orientation given to the
 * constructor is stored as the screen type. The first two routes use it, and the third falls back
 * to it.
 */
package com.calletro.genericapp.components.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calletro.app.CustomApplication;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

import java.util.ArrayList;

public class TabSwipePagerAdapter extends FragmentPagerAdapter {

    /**
     * Can be replaced through setHolders; getCount treats null as zero tabs.
     */
    ArrayList<ImageLoader.ImageHolder> holders;
    private String mScreenType;
    private String mScreenName;

    public TabSwipePagerAdapter(FragmentManager fm, ArrayList<ImageLoader.ImageHolder> holders) {
        this(fm, holders, null, null);
    }

    public TabSwipePagerAdapter(FragmentManager fm, ArrayList<ImageLoader.ImageHolder> holders, String screenName, String orientation) {
        super(fm);

        // The orientation argument becomes the screen type passed on to GenericFragmentUtil.
        mScreenType = orientation;
        mScreenName = screenName;

        setHolders(holders);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        Context context = CustomApplication.getAppContext();
        ImageLoader.ImageHolder imageHolder = holders.get(position);

        String screenId = imageHolder.getExtension("cell_screen_id");
        String sourceType = imageHolder.getExtension("header data source type");
        // type.name() is called below, so fromName has to give a non-null type for every holder.
        ComponentMetaData.DataSourceType type = ComponentMetaData.DataSourceType.fromName(sourceType);

        String dataSource;

        // Atom feeds take their source from a holder extension; every other type uses the holder's
        // image id.
        if (type == ComponentMetaData.DataSourceType.ATOM_FEED) {
            dataSource = imageHolder.getExtension("atom content src key");
        } else {
            dataSource = imageHolder.getImageId();
        }

        // UI-builder apps build the fragment from the Zapp API, passing the screen type in two
        // places and never using mScreenName.
        if (GenericAppConfigurationUtil.isUIBuilder()) {
            GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(type.name(), dataSource, "", mScreenType);

            fragment = GenericFragmentUtil.getGenericSetFragmentFromZappAPI(context, mScreenType, dataSourceHolder, screenId, mScreenType);
        } else {
            // The "forceScreenType" property skips per-holder resolution and uses the constructor
            // screen type along with the holder's title.
            if (AppData.getBooleanProperty("forceScreenType")) {
                GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(type.name(), dataSource, "", mScreenType);
                fragment = GenericFragmentUtil.getGenericSetFragment(context, mScreenType, dataSourceHolder, screenId, holders.get(position).getTitle());
            } else {
                String uiTag = imageHolder.getExtension("category ui_tag");

                String resultScreenId;
                String resultScreenOrientation;

                // The constructor screen name wins, then the holder's screen id, then the ui tag.
                if (StringUtil.isEmpty(mScreenName)) {
                    // With no screen id, a 12-character ui tag yields its last 4 characters as the
                    // id; a tag of exactly 8 characters, a shorter one or a null one yields an
                    // empty id.
                    if (StringUtil.isEmpty(screenId)) {
                        // The screen id follows an 8-character prefix in the ui tag
                        resultScreenId = (uiTag != null && uiTag.length() >= 8) ? uiTag.substring(8) : "";
                    } else {
                        resultScreenId = screenId;
                    }
                } else {
                    resultScreenId = mScreenName;
                }
                // With a ui tag the orientation is left empty; without one the constructor screen
                // type is used.
                resultScreenOrientation = (StringUtil.isEmpty(uiTag)) ? mScreenType : "";
                GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(type.name(), dataSource, uiTag, mScreenName);

                fragment = GenericFragmentUtil.getGenericSetFragment(context, resultScreenId, dataSourceHolder, resultScreenOrientation, holders.get(position).getTitle());
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return (holders != null) ? holders.size() : 0;
    }

    public void setHolders(ArrayList<ImageLoader.ImageHolder> holders) {
        // The list is held by reference, not copied.
        this.holders = holders;
    }
}
