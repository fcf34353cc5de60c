/*
 * Starts an asynchronous load of the settings collection for the current account and broadcaster
 * and passes the loaded collection to the given settings header fragment. Exceptions are
 * swallowed, so the fragment gets no callback at all when the load fails.
 */
package com.calletro.genericapp.helpers;

import com.calletro.genericapp.fragments.SettingsHeaderFragment;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.model.APCollection;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

public class SettingsHeadersLoader {

    public void loadHeadersList(final SettingsHeaderFragment fragment) {
        // The account id comes from the stored account object, while the broadcaster id and the
        // collection id are read from AppData properties.
        APCollectionLoader settingsHeadersLoader = new APCollectionLoader(AppData.getAPAccount().getId(), AppData.getProperty("broadcasterId"), AppData.getProperty("settings_collection"), 1, new AsyncTaskListener<APCollection>() {

            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(APCollection result) {
                fragment.OnSettingsDataLoaded(result);
            }

            @Override
            public void handleException(Exception e) {
                /*nothing to do here*/
            }
        });

        // Nothing is fetched until loadBean runs; onTaskComplete then forwards the collection
        // unchanged to OnSettingsDataLoaded.
        settingsHeadersLoader.loadBean();

    }
}
