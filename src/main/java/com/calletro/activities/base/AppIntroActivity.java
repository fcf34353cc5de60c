/*
 * Startup splash screen that coordinates several independent loads before handing off to a
 * subclass. onCreate may play an intro video, shows a debug server dialog or picks server
 * properties, then loads an optional JS bundle and the account data (asking for phone-state
 * permission when needed), while plugin configuration loads in parallel. runPreloader waits until
 * the video, application data, plugin data and any on-launch hook plugin are all done;
 * loadingTasksFinish separately calls performAdditionalLoading once the core data and plugins are
 * both loaded. When the preloader finishes, an optional interstitial ad is shown, then URL-scheme
 * data is handled, and each path ends in the subclass's onIntroFinished.
 */
package com.calletro.activities.base;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.calletro.app.CustomApplication;
import com.calletro.authprovider.AuthenticationProviderUtil;
import com.calletro.identityservice.exception.APDeviceIdException;
import com.calletro.jspipes.JSManager;
import com.calletro.loader.IntroLoader;
import com.calletro.loader.json.APPluginsLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APAdProvider;
import com.calletro.model.APAdProviderType;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.notificationcenter.APRegistrationIntentService;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.hook.ApplicationLoaderHookUpI;
import com.calletro.plugin_manager.hook.HookListener;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.plugin_manager.push_plugin.PushManager;
import com.calletro.util.APCrashUtil;
import com.calletro.util.APDebugUtil;
import com.calletro.util.AppData;
import com.calletro.util.GeneralExceptionHandler;
import com.calletro.util.OSUtil;
import com.calletro.util.PermissionsUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.ads.interstitial.APInterstitialUtil;
import com.calletro.util.ads.interstitial.InterstitialListener;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.push.PushUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.util.ui.ApplicationPreloader;
import com.calletro.util.ui.PreloaderListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import com.calletro.msgbroker.APBrokerNotificationTypes;

public abstract class AppIntroActivity extends AppCompatActivity implements IAPBrokerListener, APDebugUtil.DebugDialogListener, PreloaderListener {

    protected APAccount account;
    private static final String DEVICE_ID_PERMISSION_RATIONALE = "intro_activity_read_phone_state_rationale";
    public VideoView intro;
    /**
     * Starts true so runPreloader does not wait when there is no intro; set false only when a
     * video is shown, and set back by onIntroVideoFinished or onStop.
     */
    protected boolean introVideoHasRun = true;
    protected IntroLoader introLoader;
    protected ApplicationPreloader preloaderView;
    protected View splashContainer;
    /**
     * Lets onRestart skip rerunning a preloader that already completed.
     */
    protected boolean preloaderFinished = false;
    protected boolean pluginsDataLoaded = false;
    /**
     * Stays true unless a hook plugin exists, in which case it is false until that hook reports
     * back.
     */
    private boolean hookPluginFinished = true;
    protected boolean introLoaded = false;


    protected boolean wasApplicationDataLoaded;

    /**
     * Callback of the debug dialog opened in onCreate; stores the chosen server properties, then
     * continues exactly as the non-dialog branch of onCreate does.
     */
    @Override
    public void onDataRecieved(HashMap<String, Integer> value) {
        APDebugUtil.setServerProperties(value);
        if(AppData.isZappPipesEnabled()) {
            loadJSBundle();
        } else {
            loadIntro();
        }
    }

    @Override
    protected void onCreate(Bundle lastBundleData) {
        super.onCreate(lastBundleData);

        Uri data = getSchemeData();
        PushUtil.sendNotificationAnalyticsParams(getIntent());
        // Finishes a copy brought to the front of an existing task, unless it carries a supported
        // URL-scheme URI or is the task root; returning early skips all setup below.
        if (!(data != null && UrlSchemeUtil.isSupportedScheme(data.toString())) &&
                ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) && !isTaskRoot()) {
            finish();
            return;
        }

        APUIUtils.hidingStatusBar(this);

        setContentView(OSUtil.getLayoutResourceIdentifier("intro"));

        preloaderView = (ApplicationPreloader) findViewById(OSUtil.getResourceId("preloader_view"));
        preloaderView.setListener(this);

        splashContainer = findViewById(OSUtil.getResourceId("splash_container"));

        introLoader = new IntroLoader(this);

        if (hasIntro()) {
            // A tablet uses "intro_tablet" only when that raw resource exists, otherwise it falls
            // back to "intro".
            int introResourceId = (OSUtil.isTablet() && OSUtil.getRawResourceIdentifier("intro_tablet") > 0) ? OSUtil.getRawResourceIdentifier("intro_tablet") : OSUtil.getRawResourceIdentifier("intro");
            Uri introResourceUrl = Uri.parse("android.resource://" + getPackageName() + "/" + introResourceId);
            // Holds runPreloader back until onIntroVideoFinished.
            introVideoHasRun = false;
            preloaderView.showIntro(introResourceUrl);
        }

        if (APDebugUtil.shouldShowDialog()) {
            APDebugUtil.showDebugDialog(this, this);
        } else {
            // A missing property parses as false, so null server properties are set.
            Boolean getDefaultServerPropertiesFromStorage = Boolean.parseBoolean(AppData.getProperty("force_servers_from_properties"));
            APDebugUtil.setServerProperties(getDefaultServerPropertiesFromStorage ? APDebugUtil.getPropertiesServerData() : null);
            if (AppData.isZappPipesEnabled()) {
                loadJSBundle();
            } else {
                loadIntro();
            }
        }

        // Plugin loading starts regardless of the branch above, so it runs alongside the account
        // load or the open debug dialog.
        loadPlugins();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Starts the splash frame animation once, on the first time the window gains focus.
        if (hasFocus && !animationHasRun && splashContainer != null) {
            animationHasRun = true;
            View animationView = splashContainer.findViewById(OSUtil.getResourceId("loading_animation"));
            if (animationView != null) {
                AnimationDrawable frameAnimation = (AnimationDrawable) ((ImageView) animationView).getDrawable();
                frameAnimation.start();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Because onStop marked the video as run, a restart resumes the preloader without waiting
        // for the video again.
        if (!hasIntro() || preloaderFinished) {
            return;
        }
        runPreloader();
    }

    private boolean hasIntro() {
        return (OSUtil.getRawResourceIdentifier("intro") > 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppData.persistAppData(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also removes the broker listener that checkURLSchemePolicy registers.
        introVideoHasRun = true;
        APMessageBroker.getInstance().removeListener(APBrokerNotificationTypes.AP_BROKER_URLSCHEME_FINISHED, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (introLoader != null) {
            introLoader.cancel();
        }
    }

    /**
     * Marks core data as loaded for the gate in loadingTasksFinish and passes the account's crash
     * log id to the crash utility.
     */
    public void onCoreDataLoaded() {
        introLoaded = true;
        loadingTasksFinish();

        APCrashUtil.setCrashLogSystemId(AppData.getAPAccount().getCrash_log_system_id());

    }

    public void onDataLoadingFinished() {
        wasApplicationDataLoaded = true;
        // The account is read before runPreloader, which hands it to the preloader view.
        account = AppData.getAPAccount();
        runPreloader();
        AuthenticationProviderUtil.deleteUnUsedTokens(account.getAuthenticationProviders());
    }

    /**
     * Called from several callbacks; a call proceeds only when all four flags are set, and each
     * call that passes registers push and reloads the view.
     */
    protected synchronized void runPreloader() {
        if (introVideoHasRun && wasApplicationDataLoaded && pluginsDataLoaded && hookPluginFinished) {
            gcmRegistration();
            preloaderView.setAPAccount(account);
            preloaderView.loadView();
        }
    }

    /**
     * Starts the registration service and then initializes the push providers, both with the
     * application context.
     */
    private void gcmRegistration() {
        //Start our own service
        Intent intent = new Intent(CustomApplication.getAppContext(), APRegistrationIntentService.class);
        CustomApplication.getAppContext().startService(intent);

        // Initialize the push providers.
        PushManager.initPushProviders(CustomApplication.getAppContext());
    }



    @Override
    public void handlePreloaderException(Exception ex) {

    }

    @Override
    public void onPreloaderStart() {

    }

    /**
     * The tablet ad id is used only on large or extra-large screens and only when non-empty;
     * otherwise the smartphone id is used. An interstitial loads only if Google libraries are
     * supported and the first ad provider is Google; a failed load, a closed ad, an empty id or
     * any other provider all continue to checkURLSchemePolicy.
     */
    @Override
    public void onPreloaderFinish() {
        preloaderFinished = true;
        AppData.persistAppData(this);
        String interstitialAdId = (String) AppData.getAPAccount().getExtension("interstitial_tablet_ad");

        if(!(OSUtil.isXLargeScreen(this) || OSUtil.isLargeScreen(this)) || StringUtil.isEmpty(interstitialAdId)) {
            interstitialAdId = (String) AppData.getAPAccount().getExtension("interstitial_smartphone_ad");
        }

        List<APAdProvider> adProviders = AppData.getInstance().getAccount().getAdProviders();

        boolean hasAdProviders =  !adProviders.isEmpty();

        if(StringUtil.isEmpty(interstitialAdId)) {
            checkURLSchemePolicy();
        } else {
            if (OSUtil.isGoogleLibsSupported(getApplicationContext()) &&
                    hasAdProviders && APAdProviderType.Google.equals(adProviders.get(0).getType())) {
                APInterstitialUtil.loadInterstitial(this,
                        interstitialAdId,
                        (AppData.getAPAccount().getBooleanExtension("google_adunit_interstitial_type") ||
                                AppData.getBooleanProperty("isInterstitial")),
                        new InterstitialListener() {
                            @Override
                            public void onAdLoadFailure() {
                                checkURLSchemePolicy();
                            }

                            @Override
                            public void onAdClosed() {
                                checkURLSchemePolicy();
                            }
                        });
            } else {
                checkURLSchemePolicy();
            }
        }
    }

    /**
     * The listener is added before the URL scheme is handled so the finished event is received.
     * When the handler returns false the intro finishes at once; otherwise the flow resumes from
     * the broker event or from onActivityResult.
     */
    private void checkURLSchemePolicy() {
        APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.AP_BROKER_URLSCHEME_FINISHED, this);
        UrlSchemeUtil.UrlScheme urlSchemeData = UrlSchemeUtil.parseData(UrlSchemeUtil.getUrlSchemeData(getIntent()));
        if (!UrlSchemeUtil.handleUrlSchemeData(this, urlSchemeData, true)) {
            onIntroFinished();
        }
    }

    @Override
    public void onBrokerEventOccurred(Integer eventId, Object eventData) {
        // For a Feed item type, a "no feed active" dialog is shown after 200 ms, and closing it
        // finishes the intro; any other payload finishes the intro immediately.
        if (APBrokerNotificationTypes.AP_BROKER_URLSCHEME_FINISHED == eventId.intValue()) {
            if (UrlSchemeUtil.UrlScheme.ItemType.Feed.equals(eventData)) {
                final Timer timer = new Timer();

                TimerTask timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        // Cancelling inside the task makes the timer one-shot and ends its
                        // background thread.
                        timer.cancel();
                        // The timer runs off the main thread, so the dialog must be posted to the
                        // UI thread.
                        AppIntroActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Dialog dialog = UrlSchemeUtil.showNoFeedActiveDialog(AppIntroActivity.this, null);
                                // Cancelling also dismisses, so both listeners can fire; the
                                // flag lets onIntroFinished run only once.
                                final boolean[] introFinishedCalled = new boolean[1];
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (!introFinishedCalled[0]) {
                                            introFinishedCalled[0] = true;
                                            onIntroFinished();
                                        }
                                    }
                                });
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (!introFinishedCalled[0]) {
                                            introFinishedCalled[0] = true;
                                            onIntroFinished();
                                        }
                                    }
                                });
                            }
                        });
                    }
                };

                timer.schedule(timerTask, 200);
            } else {
                onIntroFinished();
            }
        }
    }

    /**
     * Final step of startup, reached from the URL-scheme, broker, dialog and activity-result
     * paths.
     */
    protected abstract void onIntroFinished();

    @Override
    public void onIntroVideoFinished() {
        introVideoHasRun = true;
        runPreloader();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each listed request code ends the intro; 388 runs the URL-scheme check again instead.
        if (requestCode == 333 || requestCode == 334 || requestCode == 335 || requestCode == 336 || requestCode == 337 || requestCode == 338 || requestCode == 339 || requestCode == 340 || requestCode == 341) {
            onIntroFinished();
        }

        if (requestCode == 388) {
            checkURLSchemePolicy();
        }
    }

    /**
     * Shared failure sink for a denied phone-state permission and a failed JS bundle
     * initialization.
     */
    public void onApplicationDataLoadFailed(final Exception e) {
        GeneralExceptionHandler.handleException(this, e);
    }

    public Uri getSchemeData() {
        return UrlSchemeUtil.getUrlSchemeData(getIntent());
    }

    /**
     * READ_PHONE_STATE is requested only when the Android ID is not valid; otherwise the intro
     * loader starts right away.
     */
    private void loadIntro() {
        if (IsReadPhoneStatePermissionRequired()) {
            PermissionsUtil.requestPermission(this,new String[]{Manifest.permission.READ_PHONE_STATE},
                    DEVICE_ID_PERMISSION_RATIONALE,
                    new IntroLoadPermissionListener(introLoader));
        } else {
            loadAccount();
        }
    }

    private void loadAccount() {
        introLoader.load();
    }


    /**
     * Runs the same loader it was given once the permission is granted; a denial reports
     * APDeviceIdException.
     */
    private class IntroLoadPermissionListener implements PermissionsUtil.PermissionRequestListener {

        private IntroLoader introLoader;

        public IntroLoadPermissionListener(IntroLoader introLoader){
            this.introLoader = introLoader;
        }

        @Override
        public void onPermissionResponse(Map<String, Boolean> permissionsResultData) {
            // A missing result entry is null, which Boolean.TRUE.equals treats as denied.
            Boolean readPhoneStateIsGranted = Boolean.TRUE.equals(permissionsResultData.get(Manifest.permission.READ_PHONE_STATE));

            if (readPhoneStateIsGranted) {
                introLoader.load();
            } else {
                onApplicationDataLoadFailed(new APDeviceIdException());
            }
        }
    }


    private void displayOnLaunchHookPlugin() {
        ApplicationLoaderHookUpI hookPlugin = PluginManager.getInstance().getHookPlugin();
        if (hookPlugin != null) {
            // Cleared before executeOnStartup so runPreloader stays blocked until onHookFinished
            // sets it again.
            hookPluginFinished = false;
            hookPlugin.executeOnStartup(this, new HookListener() {
                @Override
                public void onHookFinished() {
                    hookPluginFinished = true;
                    runPreloader();
                }
            });
        }
    }

    private boolean IsReadPhoneStatePermissionRequired(){
        String androidId = OSUtil.getAndroidId(getApplicationContext());
        return !OSUtil.isAndroidIdValid(androidId);
    }

    private void loadPlugins() {
        new APPluginsLoader(getApplicationContext(), new AsyncTaskListener() {
            @Override
            public void onTaskStart() {}

            @Override
            public void onTaskComplete(Object o) {
                String pluginConfigurationManifest = (String) o;
                onPluginsLoaded(pluginConfigurationManifest);
            }

            @Override
            public void handleException(Exception e) {
                // A failed load still sets up plugins with a null configuration, so the startup
                // gates can open.
                setupPlugins(null);
            }

            void onPluginsLoaded(String pluginConfigurationManifest) {
                setupPlugins(pluginConfigurationManifest);
            }

            // The configuration is set before PlayersManager is initialized and before the hook
            // plugin is looked up. This method does not call runPreloader; the preloader starts on
            // a later trigger such as onDataLoadingFinished or checkStatusAndProceed.
            private void setupPlugins(String pluginConfigurationManifest) {
                PluginManager.getInstance().setPluginConfiguration(getApplicationContext(),pluginConfigurationManifest);
                PlayersManager.init(PluginManager.getInstance());
                displayOnLaunchHookPlugin();
                pluginsDataLoaded = true;
                loadingTasksFinish();
            }
        }).doQuery();
    }

    /**
     * Called from both onCoreDataLoaded and setupPlugins; whichever arrives second triggers
     * performAdditionalLoading.
     */
    private void loadingTasksFinish() {
        if (pluginsDataLoaded && introLoaded) {
            performAdditionalLoading();
        }
    }

    /**
     * The account load waits for the JS bundle; an initialization error is wrapped in an Exception
     * and sent to the failure handler.
     */
    private void loadJSBundle() {
        JSManager.getInstance().initializeJSBundle().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                String value = (String) o;
                onBundleInitialized(value);
            }

            void onBundleInitialized(String value) {
                loadIntro();
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                Throwable throwable = (Throwable) o;
                onBundleInitFailed(throwable);
            }

            void onBundleInitFailed(Throwable throwable) {
                onApplicationDataLoadFailed(new Exception(throwable));
            }

        });
    }

    /**
     * Set by onWindowFocusChanged so the splash animation starts only once.
     */
    boolean animationHasRun = false;

    /**
     * Subclass hook run once both the core data and the plugins are loaded.
     */
    public abstract void performAdditionalLoading();

    /**
     * Lets subclasses retry the preloader gate after they change one of its flags.
     */
    protected void checkStatusAndProceed() {
        runPreloader();
    }
}
