package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.model.APCategory;

/**
 * Tablet show screen in four levels: the show, its sections in a list, the selected section's
 * children as tabs, and each tab's items.
 */
public class ShowTabletFragmentFourLevel extends ShowTabletFragmentThreeLevel {

    @Override
    protected Fragment createSectionFragment(APCategory section) {
        Bundle bundle = new Bundle();
        bundle.putString(GenericFragmentUtil.METADATA_JSON_KEY,
                getArguments().getString(GenericFragmentUtil.METADATA_JSON_KEY));
        bundle.putString(GenericFragmentUtil.SELECTOR_CATEGORY_CHILD_METADATA_JSON_KEY,
                getArguments().getString(GenericFragmentUtil.SELECTOR_CATEGORY_CHILD_METADATA_JSON_KEY));
        bundle.putString(GenericFragmentUtil.CATEGORY_DATA_SOURCE_ID, section.getId());
        TabSelectorFragment fragment = new TabSelectorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
