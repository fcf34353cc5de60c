package com.calletro.plugin_manager.reactnative;

import com.calletro.plugin_manager.Plugin;
import com.calletro.reactnative.ReactNativeViewLoader;
import com.calletro.zapp.model.APAppMetaData;

/**
 * A React Native plugin (the "ReactNativeDefault" plugin or one of its subclasses): it loads a
 * React Native bundle into a view and reports the result to the props' listener.
 */
public class ReactNativeBasePlugin {

    private static final String TAG = ReactNativeBasePlugin.class.getSimpleName();
    private static final String REACT_NATIVE_PATH = "react_native";

    private Plugin plugin;
    private ReactNativeViewController currentViewController;

    /**
     * Told about a view load.
     */
    public interface ReactViewLoaderListener {
        void onLoadStart();

        void onLoadFinished(ReactNativeViewController viewController);

        void onLoadCanceled();

        void onError(Exception e);
    }

    /**
     * The URL of a bundle on the content server.
     */
    public static String getBundleURL(String bundleName) {
        return APAppMetaData.buildUrl(REACT_NATIVE_PATH, bundleName);
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    /**
     * Loads the bundle and module of the props; the props' listener gets the view.
     */
    public void loadReactNativeView(ReactNativePluginProps props) {
        final ReactViewLoaderListener listener = props.getListener();
        new ReactNativeViewLoader.ReactNativeViewLoaderBuilder(props.getActivity())
                .setBundleUrl(props.getBundleURL())
                .setModuleName(props.getModuleName())
                .setExtraProps(props.getExtraProps())
                .setDeveloperSupport(props.shouldLoadLocalBundle())
                .setListener(new ReactViewLoaderListener() {
                    @Override
                    public void onLoadStart() {
                        if (listener != null) {
                            listener.onLoadStart();
                        }
                    }

                    @Override
                    public void onLoadFinished(ReactNativeViewController viewController) {
                        currentViewController = viewController;
                        if (listener != null) {
                            listener.onLoadFinished(viewController);
                        }
                    }

                    @Override
                    public void onLoadCanceled() {
                        if (listener != null) {
                            listener.onLoadCanceled();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }
                })
                .build()
                .load();
    }

    /**
     * Shows the developer menu of the last loaded view.
     */
    public void showDevOptions() {
        if (currentViewController != null) {
            currentViewController.showDevOptions();
        }
    }
}
