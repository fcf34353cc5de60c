/*
 * Builds the layout of a TV screen for a given model from stored screen templates. At construction
 * it reads the templates as JSON from the default shared preferences and indexes them by id.
 * initScreens writes them back whenever it replaces them. prepareScreenData copies the template
 * chosen for the model and fills each UI component's data source. For a component marked to load
 * children, it starts an async loader whose result replaces that component with one copy per
 * child. The counters itemsNeedToBeSet and itemsWasSet, shared with the inner listener, decide
 * when onScreenPrepared fires.
 */
package com.calletro.genericapp.androidTv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calletro.genericapp.androidTv.interfaces.ZappScreenTvMannagerListener;
import com.calletro.genericapp.androidTv.loaders.APScreenDataLoader;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.zapp.components.ComponentsManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APModel;
import com.calletro.model.interfaces.Collectable;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class TvScreensManager {
    private static final String SCREENS_KEY = "screens";

    /**
     * Set only by init, and each init call replaces it; getInstance returns null until an init
     * overload has run.
     */
    private static TvScreensManager instance;
    protected ComponentsManager componentsManager;
    /**
     * Templates keyed by screenId; when ids repeat, the later entry in the list wins.
     */
    protected HashMap<String, TvZappScreen> screens;
    /**
     * Working copy from the latest prepareScreenData call; loader callbacks read and edit
     * whichever screen is current when they arrive.
     */
    private TvZappScreen zappScreen;

    /**
     * Taken as the component count before any expansion; handleException lowers it once for each
     * failed load.
     */
    int itemsNeedToBeSet;
    int itemsWasSet;
    private SharedPreferences preferences;

    public static TvScreensManager getInstance() {
        return instance;
    }

    public ComponentsManager getComponentsManager() {
        return componentsManager;
    }

    protected TvScreensManager(ComponentsManager componentsManager, Context context) {
        this.componentsManager = componentsManager;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        initializeScreensFromPrefs();
    }

    public static void init(Context context) {
        init(new ComponentsManager(), context);
    }

    public static void init(ComponentsManager componentsManager, Context context) {
        instance = new TvScreensManager(componentsManager, context);
    }

    /**
     * Replaces the whole map and persists the list, so initializeScreensFromPrefs can restore it
     * on the next construction.
     */
    public void initScreens(List<TvZappScreen> screensList) {
        screens = new HashMap<String, TvZappScreen>(screensList.size());
        for (TvZappScreen screen : screensList) {
            screens.put(screen.screenId, screen);
        }
        saveListOfScreens(screensList);
    }

    public TvZappScreen getScreenForID(String screenID) {
        return screens.get(screenID);
    }

    /**
     * Returns a copy, so prepareScreenData can expand and edit components without touching the
     * stored template. An unknown id makes getScreenForID return null, which the copy constructor
     * turns into a screen with no components.
     */
    public TvZappScreen getScreenInstanceFromID(String screenID) {
        if (StringUtil.isEmpty(screenID)) {
            screenID = getDefaulScreenId();
        }
        return new TvZappScreen(getScreenForID(screenID));
    }

    public ComponentMetaData getComponentMetaData(ZappScreen screen) {
        return componentsManager.getMetadataForScreen(screen);
    }

    public boolean hasScreen(String screenId) {
        return screens.get(screenId) != null;
    }

    /**
     * Each component counts once towards itemsWasSet. With three components where one loads
     * children, onScreenPrepared fires after the two synchronous calls plus that loader's
     * callback.
     */
    public void prepareScreenData(APModel model, ZappScreenTvMannagerListener listener) {
        APScreenDataLoader dataLoader;
        zappScreen = getScreen(model);
        itemsNeedToBeSet = zappScreen.uiComponents.size();
        itemsWasSet = 0;
        int i = 0;

        for (final TvZappScreen.ZappUiComponent uiComponent : zappScreen.uiComponents) {

            final boolean loadSubGroup = uiComponent.rules.loadChildren;
            final String uiTag = uiComponent.dataSource.uiTag;

            if (loadSubGroup) {
                // The component is captured now; its current position is looked up when the loader
                // calls back later with the loaded model.
                ScreenDataListener screenDataListener = new ScreenDataListener(listener, uiTag, i);
                screenDataListener.component = uiComponent;
                dataLoader = new APScreenDataLoader(screenDataListener);
                // Resolves source and type from the uiTag or, failing that, from the model, so the
                // loader has a data source to fetch.
                setDataSource(model, uiComponent);
                dataLoader.loadData(uiComponent.dataSource);
            } else {
                setDataSource(model, listener, uiTag, i);
            }
            i++;
        }
    }

    /**
     * Holds the component itself because expanding earlier components can shift its index between
     * load start and completion.
     */
    class ScreenDataListener implements AsyncTaskListener<APModel> {
        ZappScreenTvMannagerListener screenManagerListener;
        String tagToLoad;
        int position;
        TvZappScreen.ZappUiComponent component;

        public ScreenDataListener(ZappScreenTvMannagerListener screenManagerListener, String tagToLoad, int position) {
            this.screenManagerListener = screenManagerListener;
            this.tagToLoad = tagToLoad;
            this.position = position;
        }

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(APModel dataLoaderResult) {
            // Looks the component up by identity; if it is no longer in the list, the position
            // recorded at start is used.
            int index = indexOfComponent(component);
            setDataSource(dataLoaderResult, screenManagerListener, tagToLoad, index >= 0 ? index : position);
            screenManagerListener.onScreenRootDataLoaded(dataLoaderResult);
        }

        @Override
        public void handleException(Exception exception) {
            // A failed load never reaches setDataSource, so it is dropped from the target; if it
            // was the last one outstanding, the screen is reported prepared here.
            itemsNeedToBeSet--;
            if (screenManagerListener != null && itemsWasSet == itemsNeedToBeSet) {
                screenManagerListener.onScreenPrepared(zappScreen);
            }
        }

    }

    /**
     * The model's own screen id wins; otherwise a category whose isShow is true gets the show
     * screen and anything else the default. A null model keeps the empty id, which
     * getScreenInstanceFromID also maps to the default.
     */
    private TvZappScreen getScreen(APModel model) {
        String screenID = "";
        if (model != null) {
            screenID = model.getScreenId();
            if (StringUtil.isEmpty(screenID)) {
                screenID = getDefaulScreenId();
                if (model instanceof APCategory) {
                    if (((APCategory) model).isShow()) {
                        screenID = getShowScreenId();
                    }
                }
            }
        }
        return getScreenInstanceFromID(screenID);
    }

    private int indexOfComponent(TvZappScreen.ZappUiComponent component) {
        for (int k = 0; k < zappScreen.uiComponents.size(); k++) {
            if (zappScreen.uiComponents.get(k) == component) {
                return k;
            }
        }
        return -1;
    }

    private String getShowScreenId() {
        return "category_screen_id";
    }

    private String getDefaulScreenId() {
        return "default_screen_id";
    }


    private void setDataSource(APModel model, ZappScreenTvMannagerListener listener, String uiTag, int i) {

        if (model != null) {

            if (model instanceof APCategory) {

                if (((APCategory) model).getChildren() != null) {
                    List<APCategory> categories = ((APCategory) model).getChildren();

                    // Replaces the component at i in place with one copy per child, in child
                    // order. For example, [A, B, C] with B at i=1 and children x and y becomes [A,
                    // Bx, By, C], and with no children becomes [A, C].
                    if (zappScreen.uiComponents.get(i).rules.loadChildren) {
                        TvZappScreen.ZappUiComponent elementToRemove = zappScreen.uiComponents.remove(i);
                        i--;
                        for (APCategory category : categories) {
                            TvZappScreen.ZappUiComponent elementToAdd = getNewComponentCopy(elementToRemove);
                            setDataSource(category, elementToAdd);
                            zappScreen.uiComponents.add(i + 1, elementToAdd);
                            i++;
                        }
                    }
                } else {
                    TvZappScreen.ZappUiComponent row = zappScreen.uiComponents.get(i);
                    setDataSource(model, row);
                }
            } else if (model instanceof APCollection) {

                if (((APCollection) model).getResults() != null) {
                    List<Collectable> categories = ((APCollection) model).getResults();

                    // Here components are matched by uiTag, ignoring case, rather than by i. Each
                    // matching component that loads children is replaced at its own position by
                    // one copy per result. The copies have a null uiTag, so the scan does not
                    // match them again.
                    for (int j = 0; j <= zappScreen.uiComponents.size() - 1; j++) {

                        TvZappScreen.ZappUiComponent component = zappScreen.uiComponents.get(j);
                        if (component.dataSource.uiTag != null && component.dataSource.uiTag.equalsIgnoreCase(uiTag)
                                && zappScreen.uiComponents.get(j).rules.loadChildren) {
                            TvZappScreen.ZappUiComponent elementToRemove = zappScreen.uiComponents.remove(j);
                            int insertIndex = j - 1;
                            for (Collectable category : categories) {
                                TvZappScreen.ZappUiComponent elementToAdd = getNewComponentCopy(elementToRemove);
                                setDataSource((APModel) category, elementToAdd);
                                zappScreen.uiComponents.add(insertIndex + 1, elementToAdd);
                                insertIndex++;
                            }
                        }
                    }
                } else {
                    TvZappScreen.ZappUiComponent row = zappScreen.uiComponents.get(i);
                    setDataSource(model, row);
                }
            }
        }

        // Counted even for a null model or when nothing expanded, so each call advances the
        // preparation by exactly one.
        itemsWasSet++;

        if (listener != null && itemsWasSet == itemsNeedToBeSet) {
            listener.onScreenPrepared(zappScreen);
        }

    }

    /**
     * Clearing the copy's data source makes the two-argument setDataSource fill it from the child
     * model, and the null uiTag skips the AppData lookup.
     */
    private TvZappScreen.ZappUiComponent getNewComponentCopy(TvZappScreen.ZappUiComponent element) {
        TvZappScreen.ZappUiComponent elementToAdd = new TvZappScreen.ZappUiComponent(element);
        elementToAdd.dataSource.source = null;
        elementToAdd.dataSource.uiTag = null;
        elementToAdd.dataSource.type = null;
        return elementToAdd;
    }

    /**
     * Only if source or type is still missing are they taken from the model. The source becomes
     * the model's id, and a collection that is also a category gets CATEGORY. Any other model type
     * gets the id but keeps its type.
     */
    private void setDataSource(APModel model, TvZappScreen.ZappUiComponent row) {
        if (row.dataSource.uiTag != null) {
            row.dataSource.source = AppData.getProperty(row.dataSource.uiTag);
        }
        if (row.dataSource.source == null || row.dataSource.type == null) {

            row.dataSource.source = model.getId();
            if (model instanceof APCategory) {
                row.dataSource.type = TvZappScreen.ZappDataSourceType.CATEGORY;

            } else if (model instanceof APCollection) {
                APCollection collection = (APCollection) model;
                if ((Object) collection instanceof APCategory) {
                    row.dataSource.type = TvZappScreen.ZappDataSourceType.CATEGORY;
                } else if (collection instanceof APCollection) {
                    row.dataSource.type = TvZappScreen.ZappDataSourceType.COLLECTION;
                }
            }

        }
    }

    /**
     * With no saved JSON, screens stays null until initScreens is called.
     */
    private void initializeScreensFromPrefs() {


        String screensJson = preferences.getString(SCREENS_KEY, "");

        if (StringUtil.isNotEmpty(screensJson)) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<TvZappScreen>>() {
            }.getType();
            List<TvZappScreen> tvZappScreens = gson.fromJson(screensJson, listType);
            initScreens(tvZappScreens);
        }

    }

    private void saveListOfScreens(List<TvZappScreen> screensList) {
        Gson gson = new Gson();
        String json = gson.toJson(screensList);
        preferences.edit().putString(SCREENS_KEY, json).apply();
    }

}
