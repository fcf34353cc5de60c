package com.calletro.genericapp.utils;

import com.calletro.loader.json.APCategoryLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APModel;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads app-wide data sets.
 */
public class DataUtil {

    /**
     * AppData property holding the id of the category whose children are all the shows.
     */
    public static final String ALL_SHOWS_CATEGORY_ID = "all_shows_category_id";

    /**
     * Loads the shows: the children of the category named by the "all_shows_category_id"
     * property. Without that property the listener gets an exception.
     */
    public static void loadAllShows(final AsyncTaskListener<List<APModel>> listener) {
        String categoryId = AppData.getProperty(ALL_SHOWS_CATEGORY_ID);
        if (StringUtil.isEmpty(categoryId)) {
            listener.handleException(new IllegalStateException("No " + ALL_SHOWS_CATEGORY_ID + " property"));
            return;
        }
        new APCategoryLoader(new AsyncTaskListener<APCategory>() {
            @Override
            public void onTaskStart() {
                listener.onTaskStart();
            }

            @Override
            public void onTaskComplete(APCategory category) {
                List<APModel> shows = new ArrayList<APModel>();
                if (category != null && category.getChildren() != null) {
                    shows.addAll(category.getChildren());
                }
                listener.onTaskComplete(shows);
            }

            @Override
            public void handleException(Exception e) {
                listener.handleException(e);
            }
        }, categoryId, AppData.getProperty("accountId"), AppData.getProperty("broadcasterId")).loadBean();
    }
}
