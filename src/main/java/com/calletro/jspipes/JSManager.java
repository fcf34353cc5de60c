/*
 * Loads a JavaScript bundle into a LiquidCore JSContext and serves data requests through the
 * bundle's zappPipes.ZappPipesGetter. A lazily created singleton holds the context.
 * initializeJSBundle returns a cold Observable that works on the io scheduler: it reads the bundle
 * URL's ETag and compares it with the stored version. If they differ, it downloads the bundle and
 * caches it in SharedPreferences; otherwise it reads the cached copy. Then it builds the context.
 * get() builds the context from the cached copy if none is ready yet, calls the JS getter, and
 * turns its reply into Atom models for a JSManagerCallback.
 */
package com.calletro.jspipes;

import android.content.Context;
import android.content.SharedPreferences;

import com.calletro.app.CustomApplication;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomError;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.identityservice.AISUtil;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.exception.APException;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.server.ConnectionManager;
import com.calletro.zapp.model.APAppMetaData;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSException;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class JSManager {

    /**
     * Response header whose value serves as the bundle version; the bundle is downloaded again
     * whenever it differs from the value stored under VER_KEY.
     */
    private static final String HEADER_VERSION = "ETag";
    private static final String DATA_SOURCES_PATH = "datasources";
    private static final String JS_BUNDLE_FILE_NAME = "index.bundle.js";

    /**
     * Keys in the "js_bundle" preferences file for the cached bundle text and for its version.
     */
    private static final String JS_BUNDLE_KEY = "js_bundle_key";
    private static final String VER_KEY = "js_bundle_version";

    private static JSManager instance;

    private JSContext jsContext;
    /**
     * Set true only at the end of initializeJSContext, after every global is installed; volatile
     * so get() on another thread can read it before taking the lock.
     */
    private volatile boolean jsContextReady;
    private SharedPreferences preferences;
    private ConnectionManager.HttpClientContract httpClient;

    /**
     * Plugin identifier mapped to that plugin's configuration, rebuilt on each context build and
     * serialized into appMetadata's pluginConfigurations.
     */
    Map<String, Map<String, String>> pluginConfigurations;

    /**
     * Cold observable: nothing runs until a subscriber arrives, and each subscription repeats the
     * ETag check unless jsContext already exists.
     */
    private Observable<String> jsContextLoader;

    /**
     * Object returned to scripts by getAppData, built once per context by initAppMetadata.
     */
    private JSObject appMetadata;

    private JSManager(final Context context) {
        preferences = context.getSharedPreferences("js_bundle", Context.MODE_PRIVATE);

        jsContextLoader = Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                String jsBundle = null;
                // When a context already exists all work is skipped and onNext receives null,
                // since jsBundle is never assigned.
                if (jsContext == null) {
                    try {
                        httpClient = ConnectionManager.getGeneralClient();
                        // Only headers are read here; the body is fetched by loadBundleFromRemote
                        // just when the version changed.
                        Map<?, ?> headers = httpClient.headerRequest(bundleUrl(), null);
                        String newVersion = (String) headers.get(HEADER_VERSION);

                        // Example: stored version "" (nothing cached) against header "abc" differ,
                        // so the bundle is downloaded; on the next run with "abc" stored and the
                        // same header, the cached copy is used. A missing ETag gives null, which
                        // never equals the stored string, so the bundle is downloaded.
                        if (shouldLoadJSBundle(newVersion)) {

                            jsBundle = loadBundleFromRemote();
                            // The text is stored before the version, so an interruption between
                            // the two keeps the old version and forces another download instead of
                            // pairing the new version with old text.
                            saveBundle(jsBundle);
                            saveBundleVersion(newVersion);

                        } else {
                            jsBundle = loadBundleFromPrefs();
                        }

                        initializeJSContext(jsBundle);

                    } catch (Exception exception) {
                        // Any failure, network or script evaluation, ends the stream with onError
                        // and no onNext.
                        APLogger.error("", "", exception);
                        subscriber.onError(exception);
                        return;
                    }
                }
                subscriber.onNext(jsBundle);
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    public static JSManager getInstance() {
        // Double-checked creation under the class lock, the same lock initializeJSContext and
        // get() use.
        if (instance == null) {
            synchronized (JSManager.class) {
                if (instance == null) {
                    instance = new JSManager(CustomApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    String getBundleVersion() {
        return preferences.getString(VER_KEY, "");
    }

    /**
     * Plain string comparison; getBundleVersion gives "" when nothing is stored, which differs
     * from any real ETag.
     */
    boolean shouldLoadJSBundle(String newVersion) {
        String currentVersion = getBundleVersion();
        return !currentVersion.equals(newVersion);
    }

    String loadBundleFromRemote() throws APException.APConnectionException {
        // Uses httpClient, which jsContextLoader assigns just before the header request, so this
        // must follow that assignment.
        return httpClient.doGet(bundleUrl(), null);
    }

    String loadBundleFromPrefs() {
        // Gives "" when no bundle was ever cached; the context is then built from an empty script.
        return preferences.getString(JS_BUNDLE_KEY, "");
    }

    void saveBundle(String bundle) {
        // commit() writes synchronously and returns only once the value is stored.
        preferences.edit().putString(JS_BUNDLE_KEY, bundle).commit();
    }

    void saveBundleVersion(String version) {
        preferences.edit().putString(VER_KEY, version).commit();
    }

    void initializeJSContext(String jsBundle) {
        // The ready check under the class lock makes a second call a no-op, so the loader and
        // get() racing still build just one context.
        synchronized (JSManager.class) {
            if (jsContextReady) {
                return;
            }
            jsContext = new JSContext();
            // Installed before any script runs, so errors thrown while the bundle itself evaluates
            // reach the handler.
            setExceptionHandler(jsContext);
            jsContext.evaluateScript("var window = {};"); // browser-style JS code expects a global window object.
            jsContext.evaluateScript(jsBundle);
            // Must run before initAppMetadata, which serializes pluginConfigurations.
            loadPluginConfiguration();
            initAppMetadata();
            loadJSFunctions(jsContext);
            // Set last, so get() never sees the ready flag while a global is still missing.
            jsContextReady = true;
        }
    }

    private void loadPluginConfiguration() {
        // Null plugins and plugins without configuration are skipped; a repeated identifier keeps
        // the last plugin's map.
        pluginConfigurations = new HashMap<>();
        List<Plugin> pluginList = PluginManager.getInstance().getDataSourceProviders();
        if (pluginList != null) {
            for (Plugin plugin : pluginList) {
                if (plugin != null && plugin.configuration != null) {
                    pluginConfigurations.put(plugin.identifier, plugin.configuration);
                }
            }
        }
    }

    private void initAppMetadata() {
        appMetadata = new JSObject(jsContext);
        appMetadata.property("accountId", AppData.getProperty("accountId"));
        appMetadata.property("broadcasterId", AppData.getProperty("broadcasterId"));
        appMetadata.property("bundleIdentifier", OSUtil.getBundleId());
        appMetadata.property("os_type", "android");
        appMetadata.property("platform", "android");
        appMetadata.property("ver", OSUtil.getZappAppVersion());
        appMetadata.property("apiSecretKey", AppData.getProperty("apiPrivateKey"));
        appMetadata.property("uuid", AISUtil.getUUID());
        // Passed as a JSON string rather than a nested object, so scripts must parse it.
        appMetadata.property("pluginConfigurations", SerializationUtils.toJson(pluginConfigurations));
    }

    private void setExceptionHandler(JSContext context) {

        context.setExceptionHandler(new JSContext.IJSExceptionHandler() {
            @Override
            public void handle(JSException exception) {
                // getClass() is the anonymous handler class here, whose simple name is an empty
                // string.
                APLogger.error(getClass().getSimpleName(), "JS CONSOLE:: " + exception.getLocalizedMessage(), exception);

                // If the script set window.onerror, it is called with the JS stack text first, the
                // Java stack's top line number third and the exception fifth, with empty strings
                // in the other places.
                JSValue javaWindow = jsContext.property("window");
                JSValue onErrorHandler = null;

                if (javaWindow != null) {
                    onErrorHandler = javaWindow.toObject().property("onerror");
                }

                if (onErrorHandler != null && !onErrorHandler.isUndefined()) {
                    StackTraceElement[] ste = exception.getStackTrace();
                    int lineNumber = ste[0].getLineNumber();
                    String source = exception.getError().stack();
                    onErrorHandler.toFunction().call(jsContext.getThis(), source, "", lineNumber, "", exception);
                }
            }
        });
    }


    /**
     * Nothing happens until a caller subscribes; results are observed on the Android main thread.
     */
    public Observable<String> initializeJSBundle() {
        return jsContextLoader;
    }

    private void loadJSFunctions(JSContext context) {
        addConsole();
        addPullDataFromApp();
        addApplicationInteraction();

        // Reflective handle to XmlHttpRequestBridge.XMLHttpRequest, handed to the bridge that
        // becomes the JS global XMLHttpRequest.
        Method xmlProp = null;
        try {
            xmlProp = XmlHttpRequestBridge.class.getMethod("XMLHttpRequest");
        } catch (Exception e) {
            APLogger.error("", "", e);
        }

        context.property("XMLHttpRequest", new XmlHttpRequestBridge(context, xmlProp));
    }

    public void get(String url, final JSManagerCallback callback) {
        // Falls back to the cached bundle without the version check or download the loader
        // performs; with nothing cached the script is "".
        if (!jsContextReady) {
            synchronized (JSManager.class) {
                if (!jsContextReady) {
                    String jsBundle = loadBundleFromPrefs();
                    initializeJSContext(jsBundle);
                }
            }
        }
        // Each call creates a new ZappPipesGetter instance and calls its get(url, callback).
        JSObject zappPipes = jsContext.property("zappPipes").toObject();
        JSValue getter = zappPipes.property("ZappPipesGetter");
        JSFunction getterConstructor = getter.toFunction();
        JSObject instance = getterConstructor.newInstance();
        JSValue getValue = instance.property("get");
        JSFunction getFunction = getValue.toFunction();
        // JS reports back by calling this wrapper's callback(response), which leads to
        // handleResponse.
        JSFunction handler = new JSFunction(jsContext, "callback") {

            public void callback(JSValue response) {
                handleResponse(response, callback);
            }
        };

        getFunction.call(jsContext, url, handler);
    }

    private void addConsole() {
        ConsoleBridge.getConsole(jsContext);
    }

    private void addApplicationInteraction() {
        ApplicationInteractionBridge.getApplicationInteraction(jsContext);
    }

    private void addPullDataFromApp() {
        JSFunction appData = new JSFunction(jsContext, "getAppData") {
            public JSObject getAppData() {
                return appMetadata;
            }
        };

        jsContext.property("getAppData", appData);
    }

    private void handleResponse(JSValue jsValue, JSManagerCallback callback) {
        // A null response is dropped and the callback is never called.
        if (jsValue != null) {
            try {
                JSONObject responseJSON = new JSONObject(jsValue.toJSON());
                // Example: {"code":200,"response":"..."} without "calletro:type" is parsed as an
                // APAtomFeed; {"code":404,...} is deserialized whole into APAtomError; a missing
                // code or a parse failure gives an empty APAtomError.
                if (responseJSON.getInt("code") == 200) {
                    String responseType = "feed";
                    if (responseJSON.has("calletro:type")) {
                        // The type is nested: "calletro:type" is an object whose own
                        // "calletro:type" key holds the name, such as "feed" or "entry".
                        JSONObject responseTypeObject = responseJSON.getJSONObject("calletro:type");
                        responseType = responseTypeObject.getString("calletro:type");
                    }
                    callback.onResult(parseResponse(responseJSON.getString("response"), responseType));
                } else {
                    callback.onError(SerializationUtils.fromJson(jsValue.toJSON(), APAtomError.class));
                }
            } catch (Exception e) {
                // Exceptions thrown by callback.onResult also land here and end up as an onError
                // call.
                callback.onError(new APAtomError());
            }
        }
    }

    private Object parseResponse(String response, String responseType) {

        // Any type other than "entry" is parsed as a feed.
        switch (responseType) {
            case "feed":
                return SerializationUtils.fromJson(response, APAtomFeed.class);
            case "entry":
                return SerializationUtils.fromJson(response, APAtomEntry.class);
            default:
                return SerializationUtils.fromJson(response, APAtomFeed.class);
        }
    }

    private String bundleUrl() {
        // The bundle is index.bundle.js under the datasources path of the URL APAppMetaData
        // builds.
        return APAppMetaData.buildUrl(DATA_SOURCES_PATH, JS_BUNDLE_FILE_NAME);
    }

    public interface JSManagerCallback {
        void onResult(Object response);

        void onError(APAtomError error);
    }
}
