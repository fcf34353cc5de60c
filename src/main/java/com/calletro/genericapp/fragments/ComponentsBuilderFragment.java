package com.calletro.genericapp.fragments;

import android.os.Bundle;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.util.APLogger;
import com.calletro.util.serialization.SerializationUtils;

import java.util.List;

/**
 * Shows the first general-content Zapp screen, with its components built by the UI builder
 * (ScreensManager) from the screen and its family.
 */
public class ComponentsBuilderFragment extends GenericSetBaseFragment {

    private static final String TAG = ComponentsBuilderFragment.class.getSimpleName();

    /**
     * Creates the fragment for the first general-content screen that ScreensManager holds. With
     * no such screen the fragment shows nothing.
     */
    public static ComponentsBuilderFragment newInstance() {
        ComponentsBuilderFragment fragment = new ComponentsBuilderFragment();
        Bundle bundle = new Bundle();

        List<ZappScreen> screens = ScreensManager.getInstance().getScreenByType(ZappScreen.ZappScreenType.GENERAL);
        if (screens.isEmpty()) {
            APLogger.warn(TAG, "No general content screen to build");
        } else {
            ZappScreen screen = screens.get(0);
            ComponentMetaData metaData = ScreensManager.getInstance().getComponentMetaData(screen);
            bundle.putString(GenericFragmentUtil.METADATA_JSON_KEY, SerializationUtils.toJson(metaData));
            bundle.putString(GenericFragmentUtil.SCREEN_NAME, screen.screenName);
            bundle.putString("analytics_screen_name", screen.screenName);
            bundle.putString(GenericFragmentUtil.SCREEN_ID, screen.screenId);
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
