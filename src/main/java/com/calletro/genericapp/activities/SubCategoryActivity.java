/*
 * Opens a sub category screen. onCreate reads the title, color and banner id from intent extras,
 * tints the views tagged "CMS_color_1" and adds the fragment from createFragment into the generic
 * set frame. createFragment, fillIntent and start are protected so SubCategoryActivity2 can
 * replace the fragment while keeping the same extras and launch path. The banner id decides both
 * whether the base class uses its default banner and whether initBanner fills in the category's
 * own banner.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.utils.ColorUtil;
import com.calletro.genericapp.utils.GenericAppUIUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;

/**
 * A sub category (e.g. a season) as a generic set screen named "subcategory", in the category's
 * CMS color and with the category's own banner when it has one.
 */
public class SubCategoryActivity extends GenericBaseFragmentActivity {

    /**
     * These keys are protected so subclasses read the same extras. SCREEN_NAME_KEY matches the key
     * ShowComponentActivity uses.
     */
    protected static final String ITEM_ID_KEY = "sub_category_id_key";
    protected static final String TITLE_KEY = "sub_category_title_key";
    protected static final String COLOR_KEY = "sub_category_color_key";
    protected static final String BANNER_ID_KEY = "sub_category_banner_id_key";
    protected static final String SCREEN_NAME_KEY = "analytics_screen_name";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APUIUtils.setOrientation(this);
        APUIUtils.hidingStatusBar(this);

        Intent intent = getIntent();
        String title = intent.getStringExtra(TITLE_KEY);
        if (StringUtil.isNotEmpty(title)) {
            setTitle(title);
        }
        // A missing or empty color leaves the tagged views with their layout color.
        String color = intent.getStringExtra(COLOR_KEY);
        if (StringUtil.isNotEmpty(color)) {
            // The tagged views are collected once, at this point. Views added later, such as those
            // of the fragment added below, are not tinted by this call.
            GenericAppUIUtil.setViewColor(GenericAppUIUtil.getViewsByTag(findViewById(android.R.id.content), "CMS_color_1"),
                    ColorUtil.getColorFromString(color));
        }

        // Only on a fresh start, because after recreation the restored fragment already fills the
        // frame and adding another would stack a second one.
        if (savedInstanceState == null) {
            contentConfigurator.addFragment(createFragment(intent), R.id.generic_set_fragment_frame, false,
                    NavigationMenuItem.Type.SUB_CATEGORY);
        }
    }

    /**
     * The generic set screen "subcategory" for the category given in the intent.
     */
    protected Fragment createFragment(Intent intent) {
        // The data source is a CATEGORY keyed by the item id from the intent, with an empty third
        // argument and the subcategory key as its name.
        GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(
                ComponentMetaData.DataSourceType.CATEGORY.name(), intent.getStringExtra(ITEM_ID_KEY), "",
                NavigationUtils.SUBCATEGORY_JSON_KEY_NAME);
        // The same subcategory key names both the screen and its data source.
        return GenericFragmentUtil.getGenericSetFragment(this, NavigationUtils.SUBCATEGORY_JSON_KEY_NAME,
                dataSourceHolder, null, intent.getStringExtra(SCREEN_NAME_KEY));
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.generic_set_layout;
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.generic_set_fragment_frame;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the screen from another one reports the
        // screen view again.
        AnalyticsAgentUtil.setScreenView("Sub Category", getIntent().getStringExtra(SCREEN_NAME_KEY));
    }

    @Override
    protected boolean shouldUseDefaultBanner() {
        // With a banner id, the base class skips its default banner and initBanner loads the
        // category's banner in its place. Without one, the default is used.
        return StringUtil.isEmpty(getIntent().getStringExtra(BANNER_ID_KEY));
    }

    @Override
    public void initBanner() {
        // The base setup runs first, and then the category's banner is placed into R.id.banner.
        super.initBanner();
        String bannerId = getIntent().getStringExtra(BANNER_ID_KEY);
        if (StringUtil.isNotEmpty(bannerId)) {
            APDynamicConfiguration.getBannerConfiguration()
                    .populateGenericAppShowActivityBanners(this, (ViewGroup) findViewById(R.id.banner), bannerId);
        }
    }

    /**
     * Opens the sub category.
     *
     * @param color               CMS color of the category, may be null.
     * @param bannerId            ad unit of the category's banner, may be null.
     * @param analyticsScreenName name reported for this screen.
     */
    public static void launchSubCategoryActivity(Context context, String itemId, String title, String color,
                                                 String bannerId, String analyticsScreenName) {
        Intent intent = new Intent(context, SubCategoryActivity.class);
        // fillIntent writes the extras shared with SubCategoryActivity2. The banner id is added
        // only here, so intents launched through SubCategoryActivity2 carry no banner id.
        fillIntent(intent, itemId, title, color, analyticsScreenName);
        intent.putExtra(BANNER_ID_KEY, bannerId);
        start(context, intent);
    }

    protected static void fillIntent(Intent intent, String itemId, String title, String color, String analyticsScreenName) {
        intent.putExtra(ITEM_ID_KEY, itemId);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(COLOR_KEY, color);
        intent.putExtra(SCREEN_NAME_KEY, analyticsScreenName);
    }

    protected static void start(Context context, Intent intent) {
        // Request code 336 is the same one ShowComponentActivity uses. A non-activity context
        // needs FLAG_ACTIVITY_NEW_TASK and gets no result back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 336);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
