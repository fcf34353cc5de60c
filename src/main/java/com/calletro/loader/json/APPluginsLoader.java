package com.calletro.loader.json;

import android.content.Context;

import com.calletro.loader.json.interactors.APLoaderObservableImpl;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.zapp.model.APAppMetaData;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Loads the app's plug-in configuration (accounts/{namespace}/apps/plugin_configurations.json) and
 * hands the listener its JSON text, as the plug-in manager reads it.
 */
public class APPluginsLoader {

    private static final String TAG = APPluginsLoader.class.getSimpleName();

    public static final String PLUGIN_CONFIGURATIONS_FILE_NAME = "plugin_configurations.json";

    private final AsyncTaskListener asyncTaskListener;

    /**
     * The configuration comes from the server only, so the context is not needed for it.
     */
    public APPluginsLoader(Context context, AsyncTaskListener asyncTaskListener) {
        this.asyncTaskListener = asyncTaskListener;
    }

    /**
     * Requests the configuration; the listener is called on the main thread.
     */
    public void doQuery() {
        String url = APAppMetaData.buildUrl(null, PLUGIN_CONFIGURATIONS_FILE_NAME);
        APLogger.debug(TAG, "Url " + url);
        asyncTaskListener.onTaskStart();
        new APLoaderObservableImpl(false, url, new HashMap<String, String>())
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String pluginConfigurationManifest) {
                        asyncTaskListener.onTaskComplete(pluginConfigurationManifest);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        asyncTaskListener.handleException(error instanceof Exception ? (Exception) error : new Exception(error));
                    }
                });
    }
}
