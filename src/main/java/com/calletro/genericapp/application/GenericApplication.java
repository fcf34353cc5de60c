/*
 * Sets up shared services when the app starts and holds back app loading until a broadcaster is
 * chosen. onCreate builds the Dagger component, sets Glide's view tag id, picks the TV or mobile
 * screen manager by platform and initializes TrackManager. handleAccountLoaded either goes
 * straight on to the listener or first asks a broadcaster selector plugin to choose one, storing
 * the chosen id as the "broadcasterId" app property. The static didChangeFirstLaunchLanguage flag
 * lives for the whole process, so a later call during first launch can accept the cached
 * broadcaster instead of asking again.
 */
package com.calletro.genericapp.application;

import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.internal.di.components.DaggerGenericApplicationComponent;
import com.calletro.genericapp.internal.di.components.GenericApplicationComponent;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.model.APBroadcaster;
import com.calletro.player.audio.manager.TrackManager;
import com.calletro.plugin_manager.broadcastersmanager.BroadcasterSelectedListener;
import com.calletro.plugin_manager.broadcastersmanager.BroadcasterSelectorInterface;
import com.calletro.plugin_manager.broadcastersmanager.BroadcasterSelectorManager;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Main application class.
 */
public class GenericApplication extends CustomApplication {

    private static final String TAG = "GenericApplication";

    /**
     * Static, so it belongs to the process rather than to an instance; it becomes true once the
     * selector has been shown.
     */
    private static boolean didChangeFirstLaunchLanguage = false;

    private GenericApplicationComponent genericApplicationComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        initializeInjector();

        initializeScreenManager();

        TrackManager.init();
    }

    private void initializeInjector() {
        // The component is built with this application and kept for
        // getGenericApplicationComponent, which returns null before onCreate runs.
        this.genericApplicationComponent = DaggerGenericApplicationComponent.builder()
                .application(this).build();
    }

    public GenericApplicationComponent getGenericApplicationComponent() {
        return this.genericApplicationComponent;
    }

    public static GenericApplication getApplication() {
        // The cast holds only while the running application is a GenericApplication.
        return (GenericApplication) CustomApplication.getApplication();
    }

    /**
     * Initializes Glide, the screen manager for the current platform (TV or mobile)
     * and the track manager.
     */
    private void initializeScreenManager() {
        initGlide();
        initScreenManager();
        TrackManager.init();
    }

    private void initGlide() {
        // Glide stores its request on views under this id, which leaves the plain view tag free
        // for other uses.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    private void initScreenManager() {
        // Only one of the two managers is initialized, chosen by platform.
        if (OSUtil.isTv()) {
            TvScreensManager.init(this);
        } else {
            ScreensManager.init(this);
        }
    }

    public void handleAccountLoaded(final AccountLoadHandledListener listener) {
        final BroadcasterSelectorInterface broadcasterSelector = BroadcasterSelectorManager
                .getInstance().getBroadcasterSelector();

        if (broadcasterSelector == null) {
            //Proceed as usual if no broadcast selector plugin is present
            proceedWithAppLoading(listener);
        } else {

            APBroadcaster localBroadcaster = broadcasterSelector.getCachedBroadcaster();

            // A missing cached broadcaster is only logged here; the branch below then goes on to
            // selection.
            if (localBroadcaster == null) {
                APLogger.warn(TAG, getString(R.string
                        .warning_current_local_no_broadcaster_found));
            }

            // The cached broadcaster is reused when it exists and either this is not the first
            // launch or the selector was already shown in this process. Example: on first launch
            // with a cached broadcaster and the flag still false, the selector is shown.
            if (localBroadcaster != null && (!isFirstLaunchOfTheApp()
                    || didChangeFirstLaunchLanguage)) {
                AppData.setProperty("broadcasterId", localBroadcaster.getId());
                proceedWithAppLoading(listener);
            } else {
                // The flag is set before the selector answers, so a repeated call during first
                // launch with a cached broadcaster now takes the direct path.
                didChangeFirstLaunchLanguage = true;
                broadcasterSelector.selectBroadcaster(
                        new BroadcasterSelectedListener() {
                            @Override
                            public void onBroadcasterSelected(APBroadcaster selectedBroadcaster, boolean
                                    shouldProceed) {
                                // A null selection leaves both the cache and the "broadcasterId"
                                // property unchanged.
                                if (selectedBroadcaster != null) {
                                    broadcasterSelector.setCachedBroadcaster(selectedBroadcaster);

                                    AppData.setProperty
                                            ("broadcasterId", selectedBroadcaster.getId());
                                }
                                // Loading continues only when the selector says so; otherwise the
                                // listener is not called from here.
                                if (shouldProceed) {
                                    proceedWithAppLoading(listener);
                                }
                            }
                        });
            }
        }
    }

    private void proceedWithAppLoading(AccountLoadHandledListener listener) {
        // A null listener turns proceeding into a no-op.
        if (listener != null) {
            listener.proceedAfterAccountLoadHandled();
        }
    }

    public interface AccountLoadHandledListener {
        void proceedAfterAccountLoadHandled();
    }
}
