package com.calletro.reactnative;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.activities.GenericSetFragmentActivity;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.UrlSchemeUtil;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * A React Native screen the app opens from a presentRN url scheme over its main screen (on the
 * stand-in server), with the modules and view managers its React instance was built with, for
 * the tests to call as a bundle's JavaScript would.
 */
public final class RNScreen {

    public final MainScreen main;
    public final GenericSetFragmentActivity activity;

    private RNScreen(MainScreen main, GenericSetFragmentActivity activity) {
        this.main = main;
        this.activity = activity;
    }

    /** Hands the url to the app's url scheme handling and opens the screen it starts. */
    public static RNScreen open(MainScreen main, String url) throws InterruptedException {
        UrlSchemeUtil.handleInternalUrlScheme(main.activity, url);
        main.idle(100);
        RNScreen screen = new RNScreen(main, main.follow(GenericSetFragmentActivity.class));
        long end = System.currentTimeMillis() + 10000;
        while (screen.root() == null && System.currentTimeMillis() < end) {
            main.idle(50);
        }
        main.idle(100);
        return screen;
    }

    /**
     * Gives the app the stand-in server's plug-in list with these entries (plug-ins the tests
     * bring) at its end, as the intro does with the list it loads.
     */
    public static void addPlugins(MainScreen main, String... entries) throws Exception {
        String list = main.standIns.server.readDataFile("/accounts/demo/apps/plugin_configurations.json").trim();
        String json = list.substring(0, list.length() - 1) + "," + String.join(",", entries) + "]";
        PluginManager.getInstance().setPluginConfiguration(main.activity, json);
    }

    /** The React root view the screen shows, or null. */
    public ReactRootView root() {
        List<ReactRootView> roots = MainScreen.views(activity.getWindow().getDecorView(), ReactRootView.class);
        return roots.isEmpty() ? null : roots.get(0);
    }

    /** The native module of this type of the screen's React instance. */
    public <T extends NativeModule> T module(Class<T> type) {
        for (NativeModule module : root().getReactInstanceManager().getNativeModules()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        throw new AssertionError("no module " + type.getSimpleName());
    }

    /** The view manager of the screen's React instance that makes this component. */
    public ViewManager viewManager(String name) {
        for (ViewManager manager : root().getReactInstanceManager().getViewManagers()) {
            if (name.equals(manager.getName())) {
                return manager;
            }
        }
        throw new AssertionError("no view manager " + name);
    }

    /** Waits until the answer is settled. */
    public Answer await(Answer answer) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!answer.settled && System.currentTimeMillis() < end) {
            main.idle(50);
        }
        if (!answer.settled) {
            throw new AssertionError("no answer");
        }
        return answer;
    }

    /** What JavaScript gets back from a native method: a settled promise or a callback call. */
    public static final class Answer implements Promise, Callback {
        public volatile boolean settled;
        public Object value;
        public String rejectCode;
        public String rejectMessage;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(String code, String message) {
            rejectCode = code;
            rejectMessage = message;
            settled = true;
        }

        @Override
        public void reject(String code, String message, Throwable e) {
            reject(code, message);
        }

        @Override
        public void reject(Throwable reason) {
            reject(null, reason.getMessage());
        }

        @Override
        public void invoke(Object... args) {
            resolve(args.length > 0 ? args[0] : null);
        }
    }
}
