/*
 * Hosts a React Native view supplied by a plugin looked up through ReactNativePluginManager. A
 * factory turns a URL scheme and optional initial props into ReactConfigurationOptions, then into
 * fragment arguments. onCreateView reads those arguments back, and the first onResume after a view
 * is created asks the plugin to load the React view. The plugin reports progress through
 * ReactViewLoaderListenerAdapter, which adds the finished view to the container and keeps its
 * controller so onDestroyView can tear it down. The host activity, when it implements
 * ReactNativeFragmentListener, routes key events here and can be asked to hide its top bar.
 */
package com.calletro.genericapp.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.views.KeyEventListener;
import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin;
import com.calletro.plugin_manager.reactnative.ReactNativePluginManager;
import com.calletro.plugin_manager.reactnative.ReactNativePluginProps;
import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.calletro.util.APDebugUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment that loads and hosts a React Native view provided by a React Native plugin.
 */

public class ReactNativeFragment extends Fragment implements KeyEventListener {

    private static final String TAG = ReactNativeFragment.class.getName();

    /**
     * A URL scheme naming this plugin is redirected to RN_EPG_PLUGIN_NAME by
     * mapToNewPluginNameIfApplicable.
     */
    private static final String RN_DEFAULT_PLUGIN_NAME   = "ReactNativeDefault";
    private static final String RN_EPG_PLUGIN_NAME       = "ReactNativeMultiChannelEPG";
    private static final String EXTRA_BUNDLE_URL         = "bundle_url" ;
    private static final String EXTRA_BUNDLE_NAME        = "bundle_name" ;
    private static final String EXTRA_PLUGIN_NAME        = "plugin_name";
    private static final String EXTRA_PRESENTATION_TYPE = "extra_presentation";

    /**
     * Argument key for the JSON object of React props built by getArgumentsExtraParams.
     */
    private static final String EXTRA_PROPS = "extra_paops";
    private static final String EXTRA_MODULE_NAME = "module_name";

    /**
     * Query keys that start with this prefix, such as "reactProps[showId]", are copied into the
     * React props.
     */
    private static final String EXTRA_REACT_PROPS_PREFIX = "reactProps";

    /**
     * These fields are filled from the fragment arguments in onCreateView and read by
     * loadReactView and onResume.
     */
    private String title;
    private String bundleName;
    private String pluginName;
    private String bundleURL;
    private String moduleName;
    private String extraProps;

    private View progressBar;

    /**
     * Set on the first onResume and cleared in onDestroyView, so the React view loads once for
     * each created view.
     */
    private boolean didLoadReact = false;

    private RelativeLayout reactNativeViewContainer;
    private ReactNativeViewController reactNativeViewController;
    private ReactNativeBasePlugin reactPlugin;

    /**
     * Stays null when the host context does not implement ReactNativeFragmentListener, so every
     * use is null-checked.
     */
    private ReactNativeFragmentListener reactNativeFragmentListener;
    //region Fragment lifecycle methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ReactNativeFragmentListener) {
            reactNativeFragmentListener = (ReactNativeFragmentListener) context;
        }
        // Registration pairs with removeKeyEventHandler in onDetach so the host stops calling
        // onKey on a detached fragment.
        if(context instanceof ReactNativeFragmentListener) {
            ((ReactNativeFragmentListener) context).addKeyEventHandler(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.react_native_fragment, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {

            title        = arguments.getString ("title");
            bundleName   = arguments.getString (EXTRA_BUNDLE_NAME);
            pluginName   = arguments.getString (EXTRA_PLUGIN_NAME);
            bundleURL    = arguments.getString (EXTRA_BUNDLE_URL);
            moduleName   = arguments.getString (EXTRA_MODULE_NAME);
            extraProps   = arguments.getString (EXTRA_PROPS);

            // The top bar is hidden only for the presentation value "presentNoNavigation",
            // compared case-insensitively, and only when a host listener exists.
            if (arguments.getString(EXTRA_PRESENTATION_TYPE) != null &&
                    arguments.getString(EXTRA_PRESENTATION_TYPE).equalsIgnoreCase("presentNoNavigation") &&
                    reactNativeFragmentListener != null) {
                reactNativeFragmentListener.hideTopBar();
            }
        }

        progressBar = view.findViewById(R.id.progress_bar);
        reactNativeViewContainer = (RelativeLayout) view.findViewById(R.id.react_native_view_container);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs after every pause, so without this flag each return to the screen would
        // load a second React view.
        if (!didLoadReact) {
            didLoadReact = true;

            loadReactView();
        }

        // The screen view is logged on every resume, not only the first one, and only when a title
        // was passed.
        if(StringUtil.isNotEmpty(title)){
            AnalyticsAgentUtil.setScreenView(title);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;

        if (event.getAction() == KeyEvent.ACTION_UP) {
            // 82 is KeyEvent.KEYCODE_MENU; in debug mode it opens the React Native developer
            // options of the loaded plugin.
            if (keyCode == 82) { //Menu button clicked
                if (APDebugUtil.getIsInDebugMode() && reactPlugin != null) {
                    reactPlugin.showDevOptions();
                    result = true;
                }
            }
        }
        // True only when the Menu key-up was handled, so all other keys continue to the host.
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The controller arrives in onLoadFinished, so it is null when loading never finished.
        if (reactNativeViewController != null) {
            reactNativeViewController.destroyView();
        }
        // Clearing the flag makes the next onResume load a new React view into the recreated
        // container.
        didLoadReact = false;
    }

    @Override
    public void onDetach() {
        FragmentActivity activity = getActivity();
        if(activity instanceof ReactNativeFragmentListener) {
            ((ReactNativeFragmentListener) activity).removeKeyEventHandler(this);
        }
        super.onDetach();
    }

    //public API methods


    /**
     * See: {@link #createFromUrlScheme(Uri, HashMap)}
     */
    public static ReactNativeFragment createFromUrlScheme(Uri urlScheme) {
        // Passes null initial props, so the React props hold only the "reactProps" query
        // parameters.
        return createFromUrlScheme(urlScheme, null);
    }

    /**
     * This creates React Native view from URL Scheme. The the URL Scheme params are used to
     * override Plugin configuration.
     * The Initial Props map are passed as is to the React Component.
     * If a "reactProps" param of the URL Scheme maps to the same key as an initialProps entry,
     * the URL Scheme value replaces it.
     *
     * @param urlScheme URI containing encoded params for React Component {@see ReactNativeFragment.ReactConfigurationOptions}
     * @param initialProps the map of params to be passed to the React Component
     * @return return instance of ReactNativeFragment with the url scheme config applied.
     */
    public static ReactNativeFragment createFromUrlScheme(Uri urlScheme, HashMap<String, Object> initialProps) {

        ReactConfigurationOptions options = getReactConfigurationFromScheme(urlScheme, initialProps);

        return createReactNativeFragment(options);
    }

    public static ReactNativeFragment createReactNativeFragment(ReactConfigurationOptions options) {
        ReactNativeFragment instance = new ReactNativeFragment();
        // The options are stored as a string Bundle and read back in onCreateView, so they come
        // back when the framework recreates the fragment.
        instance.setArguments(getArguments(options));

        return instance;
    }


    /**
     * Prefers the plugin's own reactBundleUrl over the given default; for example, with a
     * non-empty plugin URL the scheme's "url" value is ignored. An unknown plugin or an empty URL
     * returns defaultBundle.
     */
    public static String getReactNativeBundle(String pluginName, String defaultBundle) {
        String result = defaultBundle;

        ReactNativeBasePlugin reactNativeBasePlugin = ReactNativePluginManager.
                getReactNativePlugin(pluginName);

        if(reactNativeBasePlugin != null) {
            String reactBundleUrl = reactNativeBasePlugin.getPlugin().reactBundleUrl;
            if (StringUtil.isNotEmpty(reactBundleUrl)) {
                result = reactBundleUrl;
            }
        }
        return result;
    }
    //region private methods

    private void loadReactView() {

        // The same stored value is tried first as a plugin id, then as a plugin name.
        reactPlugin = ReactNativePluginManager.getReactNativePluginById(pluginName);

        if (reactPlugin == null) {
            // In case of the react native being referenced by plugin name.
            reactPlugin = ReactNativePluginManager.getReactNativePlugin(pluginName);
        }

        if (reactPlugin != null) {

            // An explicit bundle URL together with a module name takes precedence. Because
            // createFromUrlScheme defaults the module to "RNRoot", in that path bundleURL alone
            // decides this branch.
            if (StringUtil.isNotEmpty(bundleURL) && StringUtil.isNotEmpty(moduleName)) {
                ReactNativePluginProps pluginProps = new ReactNativePluginProps.ReactNativePluginPropsBuilder(getActivity())
                        .setBundleURL(bundleURL)
                        .setModuleName(moduleName)
                        .setListener(new ReactViewLoaderListenerAdapter())
                        .setExtraProps(extraProps)
                        .setShouldLoadLocalBundle(APDebugUtil.shouldLoadReactNativeLocalBundle())
                        .build();

                reactPlugin.loadReactNativeView(pluginProps);


            } else if (StringUtil.isNotEmpty(bundleName)) {
                // Without a URL the bundle URL is derived from the bundle name and the module is
                // fixed to "RNRoot". When neither branch applies, nothing is loaded and the
                // progress bar is left as it is.
                ReactNativePluginProps pluginProps = new ReactNativePluginProps.ReactNativePluginPropsBuilder(getActivity())
                        .setBundleURL(ReactNativeBasePlugin.getBundleURL(bundleName))
                        .setModuleName("RNRoot")
                        .setListener(new ReactViewLoaderListenerAdapter())
                        .setExtraProps(extraProps)
                        .setShouldLoadLocalBundle(APDebugUtil.shouldLoadReactNativeLocalBundle())
                        .build();

                reactPlugin.loadReactNativeView(pluginProps);
            }
        }
    }

    /**
     * Every option is written under the key that onCreateView reads it back from; changing a key
     * on one side only drops that value.
     */
    private static Bundle getArguments(ReactConfigurationOptions options) {
        Bundle bundle = new Bundle();

        bundle.putString(EXTRA_PLUGIN_NAME, options.getPluginName());
        bundle.putString(EXTRA_PRESENTATION_TYPE, options.getPresentation());
        bundle.putString(EXTRA_BUNDLE_URL, options.getBundleUrl());
        bundle.putString(EXTRA_MODULE_NAME, options.getModuleName());
        bundle.putString(EXTRA_BUNDLE_NAME, options.getBundleName());

        bundle.putString("title", options.getTitle());

        bundle.putString(EXTRA_PROPS, options.getExtraProps());

        return bundle;
    }

    /**
     * Reads the plain query parameters; any that are missing stay null, apart from the module
     * name, which falls back to "RNRoot".
     */
    private static ReactConfigurationOptions getReactConfigurationFromScheme(Uri urlScheme, HashMap<String, Object> initialProps) {
        ReactConfigurationOptions options = new ReactConfigurationOptions();

        String plugin = urlScheme.getQueryParameter("plugin");
        String module = urlScheme.getQueryParameter("module");
        String presentation = urlScheme.getQueryParameter("presentation");
        String url = urlScheme.getQueryParameter("url");
        String bundle = urlScheme.getQueryParameter("bundle");
        String title = urlScheme.getQueryParameter("title");


        options.setPluginName(mapToNewPluginNameIfApplicable(plugin));
        options.setPresentation(presentation);
        // This uses the remapped plugin name, so a plugin-configured bundle URL overrides the
        // scheme's "url" parameter.
        options.setBundleUrl(getReactNativeBundle(options.getPluginName(), url));
        options.setModuleName(StringUtil.isEmpty(module) ? "RNRoot" : module);
        options.setBundleName(bundle);
        options.setTitle(title);

        String extraParams = getArgumentsExtraParams(urlScheme, initialProps);
         options.setExtraProps(extraParams);


        return options;
    }

    /**
     * Only an exact, case-sensitive match is remapped; any other name, including null, is returned
     * unchanged.
     */
    private static String mapToNewPluginNameIfApplicable(String pluginName) {
        if (RN_DEFAULT_PLUGIN_NAME.equals(pluginName)) {
            return RN_EPG_PLUGIN_NAME;
        }
        return pluginName;
    }


    /**
     * Merges the initial props with the bracketed "reactProps" query parameters and serialises the
     * result to a JSON object string.
     */
    private static String getArgumentsExtraParams(Uri urlScheme, HashMap<String, Object> initialProps) {
        HashMap<String, Object> props = new HashMap<String, Object>();


        if (initialProps != null) {
            // Copying first lets the query parameters added below overwrite matching keys: initial
            // {"id":1} plus "reactProps[id]=7" gives {"id":"7"}.
            props.putAll(initialProps);
        }

        Map<String, String> queryParams = null;
        try {
            // When the query cannot be split, the error is printed and only the initial props are
            // serialised.
            queryParams = UrlSchemeUtil.splitQuery(urlScheme);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (queryParams != null && queryParams.size() > 0) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                String key = entry.getKey();

                // startsWith is case-sensitive, so "ReactProps[x]" is not picked up.
                if (key.startsWith(EXTRA_REACT_PROPS_PREFIX)) {
                    Pattern pattern = Pattern.compile("\\[(.*?)\\]");
                    Matcher matcher = pattern.matcher(key);

                    // The key is the text inside the first bracket pair: "reactProps[showId]"
                    // becomes "showId". A key with no brackets, such as "reactProps", is stored
                    // under an empty-string key, and keys that resolve to the same name keep only
                    // one value.
                    props.put(matcher.find() ? matcher.group(1) : "", entry.getValue());
                }
            }
        }

        // Gson is given an explicit Map<String, Object> type so the map is written as a JSON
        // object of its entries.
        Type type = new TypeToken<Map<String, Object>>(){}.getType();
        String json = new Gson().toJson(props, type);
        return json;
    }

    //endregion private methods

    //region inner classes

    private class ReactViewLoaderListenerAdapter implements ReactNativeBasePlugin.ReactViewLoaderListener {

        /**
         * The plugin calls these methods while loading; each end state (finished, canceled or
         * error) hides the progress bar.
         */
        @Override
        public void onLoadStart() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadFinished(ReactNativeViewController reactNativeViewController) {
            // Stored so that onDestroyView can call destroyView on it.
            ReactNativeFragment.this.reactNativeViewController = reactNativeViewController;


            // The container is null-checked because it is set only in onCreateView.
            if (reactNativeViewContainer != null) {
                View v = reactNativeViewController.getView();
                reactNativeViewContainer.addView(v);

                // Layout params are applied after addView so the React view fills the whole
                // container.
                v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadCanceled() {
            Log.e(TAG, "React loading was canceled.");
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(Exception e) {

            Log.e(TAG, e.toString());
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the host activity; it supplies key events and the top bar that the fragment
     * may hide.
     */
    public interface ReactNativeFragmentListener {
        void addKeyEventHandler(KeyEventListener eventHandler);
        void removeKeyEventHandler(KeyEventListener eventHandler);
        void hideTopBar();
    }


    /**
     * Serializable holder for every setting the fragment needs; getArguments copies each field
     * into the fragment arguments.
     */
    public static class ReactConfigurationOptions implements Serializable {
        private String pluginName;
        private String presentation;
        private String bundleUrl;
        private String moduleName;
        private String bundleName;
        private String title;
        private String extraProps;

        public String getPluginName() {
            return pluginName;
        }

        public void setPluginName(String pluginName) {
            this.pluginName = pluginName;
        }

        public String getPresentation() {
            return presentation;
        }

        public void setPresentation(String presentation) {
            this.presentation = presentation;
        }

        public String getBundleUrl() {
            return bundleUrl;
        }

        public void setBundleUrl(String bundleUrl) {
            this.bundleUrl = bundleUrl;
        }

        public String getModuleName() {
            return moduleName;
        }

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        public String getBundleName() {
            return bundleName;
        }

        public void setBundleName(String bundleName) {
            this.bundleName = bundleName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getExtraProps() {
            return extraProps;
        }

        public void setExtraProps(String extraProps) {
            this.extraProps = extraProps;
        }
    }
    //endregion
}
