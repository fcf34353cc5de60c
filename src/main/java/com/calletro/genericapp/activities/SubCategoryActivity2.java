/*
 * Reuses SubCategoryActivity's title, color, banner and analytics handling, and replaces only the
 * fragment with a tab selector built from the same item id. Its launcher writes no banner id.
 */
package com.calletro.genericapp.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.NavigationUtils;

/**
 * Sub category flavor 2: the category's children as tabs (tab selector screen "subcategory").
 */
public class SubCategoryActivity2 extends SubCategoryActivity {

    @Override
    protected Fragment createFragment(Intent intent) {
        return GenericFragmentUtil.getTabSelectorFragment(this, NavigationUtils.SUBCATEGORY_JSON_KEY_NAME,
                intent.getStringExtra(ITEM_ID_KEY), 2);
    }

    /**
     * Opens the sub category as tabs.
     */
    public static void launchComponentCategoryActivity(Context context, String title, String itemId, String color,
                                                       String analyticsScreenName) {
        // The argument order differs from launchSubCategoryActivity: here title comes before
        // itemId, while fillIntent takes itemId first.
        Intent intent = new Intent(context, SubCategoryActivity2.class);
        fillIntent(intent, itemId, title, color, analyticsScreenName);
        start(context, intent);
    }
}
