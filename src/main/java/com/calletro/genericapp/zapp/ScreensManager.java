package com.calletro.genericapp.zapp;

import android.content.Context;

import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Holds the app's Zapp screens by id and builds the component metadata of a screen through the
 * UI builder's component repository.
 */
public class ScreensManager {

    private static final String TAG = ScreensManager.class.getSimpleName();

    private static ScreensManager instance;

    @Inject
    ComponentRepository componentRepository;

    private HashMap<String, ZappScreen> screens = new HashMap<String, ZappScreen>();

    protected ScreensManager(Context context) {
        ((GenericApplication) context.getApplicationContext()).getGenericApplicationComponent().inject(this);
    }

    public static void init(Context context) {
        instance = new ScreensManager(context);
    }

    /**
     * Returns null until init has run.
     */
    public static ScreensManager getInstance() {
        return instance;
    }

    /**
     * Replaces the known screens; with duplicate ids the later screen wins.
     */
    public void initScreens(List<ZappScreen> screensList) {
        screens = new HashMap<String, ZappScreen>(screensList.size());
        for (ZappScreen screen : screensList) {
            screens.put(screen.screenId, screen);
        }
    }

    /**
     * The screen with this id, or null.
     */
    public ZappScreen getScreenForID(String screenID) {
        return screens.get(screenID);
    }

    public boolean hasScreen(String screenId) {
        return screens.get(screenId) != null;
    }

    public List<ZappScreen> getScreenByType(ZappScreen.ZappScreenType type) {
        List<ZappScreen> result = new ArrayList<ZappScreen>();
        for (ZappScreen screen : screens.values()) {
            if (screen.screenType == type) {
                result.add(screen);
            }
        }
        return result;
    }

    /**
     * Builds the screen's metadata from its family XML; waits for the result.
     */
    public ComponentMetaData getComponentMetaData(ZappScreen screen) {
        return componentRepository.getComponentMetadata(screen).blockingFirst();
    }
}
