package com.calletro.genericapp.zapp.components;

import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;

/**
 * Builds the component metadata of a Zapp screen for screen managers that keep their own screens
 * (the TV one); the building itself is the UI builder's, reached through ScreensManager.
 */
public class ComponentsManager {

    /**
     * Starts ScreensManager first when the app has not.
     */
    public ComponentMetaData getMetadataForScreen(ZappScreen screen) {
        if (ScreensManager.getInstance() == null) {
            ScreensManager.init(GenericApplication.getApplication());
        }
        return ScreensManager.getInstance().getComponentMetaData(screen);
    }
}
