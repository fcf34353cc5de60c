/*
 * Runs the startup loading sequence and then opens the main screen. onCreate copies the bundled
 * properties asset into AppData and registers app-wide configuration objects before calling super.
 * Once performAdditionalLoading is invoked, it chains account handling, the end-user profile and
 * the collection list. It then starts three loads at once (navigation preload, channel order and
 * content category), each of which sets a completion flag. checkStatusAndProceed moves on once,
 * after all three flags are set, optionally fetching screen definitions first. The flow ends in
 * the base class's data-loading-finished path or in onIntroFinished, which may hand the launch to
 * a hook plugin.
 */
package com.calletro.genericapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calletro.activities.base.AppIntroActivity;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.genericapp.ads.GenericAppDefaultBanners;
import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.configuration.ProgramReminderDialogConfiguration;
import com.calletro.genericapp.configuration.ProgramReminderHandler;
import com.calletro.genericapp.configuration.urlscheme.GenericURLSchemePolicy;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.api.RiverJSONLoader;
import com.calletro.genericapp.zapp.api.ZappScreenUrlBuilder;
import com.calletro.genericapp.zapp.model.ZappMetaData;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp_root.RootManager;
import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionListLoader;
import com.calletro.loader.json.APEndUserProfileLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APCollectionListWrapper;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APModel;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.hook.ApplicationLoaderHookUpI;
import com.calletro.plugin_manager.hook.HookListener;
import com.calletro.util.AppData;
import com.calletro.util.GeneralExceptionHandler;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapp.model.APAppMetaData;
import com.calletro.zapproot.RootActivityManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Intro activity whose loaders report back through callbacks on shared boolean flags, so the order
 * in which they finish does not matter.
 */
public class GenericIntroActivity extends AppIntroActivity {

    private static final String TAG = GenericIntroActivity.class.getSimpleName();
    
    /**
     * Set only by the navigation preload callback. Together with the next two flags it gates
     * checkStatusAndProceed, which proceeds only when all three are true.
     */
    private boolean navigationDataLoaded;
    private boolean channelOrderLoaded;
    private boolean modelIconsLoaded;
    // makes sure checkStatusAndProceed continues to the main activity only once
    private boolean didLaunchMainFragmentActivity = false;
    /**
     * Becomes true once onIntroFinished has run. From then on, onGenericDataLoadingFinished
     * re-enters onIntroFinished instead of handing off to the base class.
     */
    private boolean didIntroRunInitiationFlow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Properties are copied before any configuration object is registered and before
        // super.onCreate, so their keys are already in AppData when the base class starts.
        loadProperties(this);

        APDynamicConfiguration.setBannerConfiguration(new GenericAppDefaultBanners());

        APDynamicConfiguration.setProgramReminderDialogConfiguration(new ProgramReminderDialogConfiguration());

        APDynamicConfiguration.setEpgRemainderIntentHandler(new ProgramReminderHandler());

        APDynamicConfiguration.setUrlSchemePolicy(new GenericURLSchemePolicy());

        APUIUtils.setOrientation(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Copies every key/value pair of the asset into AppData as strings. A missing or unreadable
     * asset is only logged, so startup goes on with whatever AppData already holds. The stream is
     * closed in finally, and errors while closing are ignored.
     */
    private void loadProperties(Context context) {
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("modularapp.properties");
            properties.load(inputStream);
            Enumeration keysList = properties.propertyNames();
            while (keysList.hasMoreElements()) {
                String key = (String) keysList.nextElement();
                String value = properties.getProperty(key);
                AppData.setProperty(key, value);
            }
        } catch (IOException exception) {
            Log.e(AppData.class.getSimpleName(), "Missing properties file");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void performAdditionalLoading() {
        // Resets two gating flags before a new loading round; navigationDataLoaded is set only by
        // the navigation preload callback.
        modelIconsLoaded = false;
        channelOrderLoaded = false;
        final GenericApplication genericApplication = (GenericApplication) getApplication();

        // Data loading starts only after the application reports that the account has been
        // handled.
        genericApplication.handleAccountLoaded(new GenericApplication.AccountLoadHandledListener() {
            @Override
            public void proceedAfterAccountLoadHandled() {
                genericAppDataLoading();
            }
        });
    }

    @Override
    protected void onIntroFinished() {
        // Setting this first makes any later onGenericDataLoadingFinished call come back here
        // rather than to the base class.
        didIntroRunInitiationFlow = true;

        if (!displayHookPlugin()) {
            launchMainActivity();
        }
    }

    protected void genericAppDataLoading() {
        //User profile should be loaded first
        loadEndUserProfile();
    }

    /**
     * Returns true when a hook plugin exists and was asked to run. onIntroFinished then skips the
     * immediate launch, because the hook's onHookFinished callback launches the main activity.
     */
    private boolean displayHookPlugin() {
        boolean executed = false;
        ApplicationLoaderHookUpI hookUp = PluginManager.getInstance().getHookPlugin();
        if (hookUp != null) {
            executed = true;
            hookUp.executeOnApplicationReady(this, new HookListener() {
                @Override
                public void onHookFinished() {
                    launchMainActivity();
                }
            });
        }

        return executed;
    }

    private void loadEndUserProfile() {
        // On success the profile is stored in AppData before moving on. On failure the stored user
        // profile is left as it was.
        APEndUserProfileLoader profileLoader = new APEndUserProfileLoader(new AsyncTaskListener<APEndUserProfile>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APEndUserProfile endUserProfile) {
                AppData.setUserProfile(endUserProfile);
                loadCollections();
            }

            @Override
            public void handleException(Exception e) {
                //continue loading even if the profile could not be loaded
               loadCollections();
            }
        }, AppData.getAPAccount().getId());

        profileLoader.loadBean();
    }

    private void loadCollections() {
        // accountId and broadcasterId are read from AppData properties, which include whatever the
        // properties asset supplied in onCreate.
        APCollectionListLoader collectionListLoader = new APCollectionListLoader(AppData.getProperty("accountId"),
                AppData.getProperty("broadcasterId"), new CollectionListListener());
        collectionListLoader.loadBean();
    }

    /**
     * Shared failure path for every loader after the profile. The error is printed and passed to
     * the general handler, but no completion flag is set, so checkStatusAndProceed cannot proceed
     * from that branch.
     */
    private void handleModelLoadException(Exception e) {
        e.printStackTrace();
        GeneralExceptionHandler.handleException(this, e);
    }

    /**
     * Maps a collection's ui_tag to its id in AppData. For example, ui_tag "home" with id "42"
     * stores the property home=42. Untagged collections are skipped, and a repeated tag overwrites
     * the earlier id.
     */
    private void persistCollectionIds(APCollection apCollection) {
        String ui_tag = apCollection.getUi_tag();
        if (ui_tag != null) {
            AppData.setProperty(ui_tag, apCollection.getId());
        }
    }

    /**
     * Stores every collection id, then starts the navigation stage; a failure stops the chain at
     * this step.
     */
    private class CollectionListListener implements AsyncTaskListener<APCollectionListWrapper> {


        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(APCollectionListWrapper collectionListWrapper) {

            for (APCollection collection : collectionListWrapper.getCollectionsList()) {
                persistCollectionIds(collection);
            }

            loadNavigationData();
        }

        @Override
        public void handleException(Exception e) {
            handleModelLoadException(e);
        }
    };

    /**
     * Starts three loads without waiting between them. Each one sets its own flag and calls
     * checkStatusAndProceed, so whichever finishes last triggers the next stage. When model icons
     * are not displayed, the icons flag is set at once.
     */
    private void loadNavigationData() {
        RootManager.getInstance().rootActivityManager().preloadContent(new RootActivityManager.PreloadListener() {
            @Override
            public void onPreloadReady() {
                navigationDataLoaded = true;
                checkStatusAndProceed();
            }

            @Override
            public void handleException(Exception e) {
                handleModelLoadException(e);
            }
        });

        loadChannelOrder();

        if (GenericAppConfigurationUtil.displayModelIconsInCells()) {
            loadContentCategory();
        } else {
            modelIconsLoaded = true;
            checkStatusAndProceed();
        }
    }

    @Override
    protected void checkStatusAndProceed() {
        // Proceeds only when all three loads are done, and only on the first such call. The launch
        // flag is set before any further work, so a later callback cannot start the next stage a
        // second time.
        if (!modelIconsLoaded || !channelOrderLoaded
                || !navigationDataLoaded || didLaunchMainFragmentActivity)
            return;

        didLaunchMainFragmentActivity = true;

        // In UI builder mode the screen definitions are fetched first, and finishing is deferred
        // to the subscriber's onCompleted.
        if (GenericAppConfigurationUtil.isUIBuilder()) {
            loadZappScreens();
            return;
        }

        onGenericDataLoadingFinished();
    }

    /**
     * Fetches the screen definitions on the io scheduler and delivers them on the main thread.
     * Each emitted list goes to ScreensManager, and completion continues the flow. On error only
     * the message is kept, wrapped in a new Exception.
     */
    private void loadZappScreens() {
        Subscriber<List<ZappScreen>> subscriber = new Subscriber<List<ZappScreen>>() {
            @Override
            public void onCompleted() {
                onGenericDataLoadingFinished();
            }

            @Override
            public void onError(Throwable e) {
                handleModelLoadException(new Exception(e.getMessage()));
            }

            @Override
            public void onNext(List<ZappScreen> zappScreens) {
                ScreensManager.getInstance().initScreens(zappScreens);
            }
        };

        RiverJSONLoader jsonLoader = new RiverJSONLoader(getZappScreenUrl());

        jsonLoader
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Builds the screens URL from the loader's URI scheme, the cross-domain account id as
     * namespace and the app metadata, with "accounts" and "apps" passed as fixed strings.
     */
    private String getZappScreenUrl() {
        APAppMetaData metaData = APAccountLoader.createMetaData();
        String scheme = APLoaderRequestsHelper.getUriScheme();
        String namespace = AppData.getCrossDomainAccountId();

        ZappMetaData zappMetaData = new ZappMetaData(scheme, "accounts", namespace, "apps", metaData);
        return new ZappScreenUrlBuilder(this.getSchemeData(), zappMetaData).getScreensUrl();
    }

    private void loadContentCategory() {
        // The loaded model itself is ignored; only its arrival matters, because it sets the icons
        // flag.
        AppData.getContentCategory(new AsyncTaskListener<APModel>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(APModel o) {
                modelIconsLoaded = true;
                checkStatusAndProceed();
            }

            @Override
            public void handleException(Exception e) {
                handleModelLoadException(e);
            }
        });
    }

    /**
     * Decides whether the app is multi-channel from the child count of the channel-order category.
     * With no category id, it counts as single-channel immediately. For example, 3 children set
     * isMultiChannel to true. One child sets it to false and stores that child's ui_tag and name
     * as singleChannelId and singleChannelName. Zero or null children set false and store nothing.
     */
    public void loadChannelOrder() {
        String categoryId = getChannelOrderCategory();

        if (StringUtil.isEmpty(categoryId)) {
            channelOrderLoaded = true;
            AppData.setBooleanProperty("isMultiChannel", false);
            checkStatusAndProceed();
            return;
        }
        APCategoryLoader category = new APCategoryLoader(new AsyncTaskListener<APCategory>() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APCategory category) {
                List<APCategory> children = category.getChildren();
                int size = children != null ? children.size() : 0;
                boolean isMultiChannel = size > 1;
                AppData.setBooleanProperty("isMultiChannel", isMultiChannel);
                if (!isMultiChannel && size > 0) {
                    AppData.setProperty("singleChannelId", children.get(0).getUi_tag());
                    AppData.setProperty("singleChannelName", children.get(0).getName());
                }
                channelOrderLoaded = true;
                checkStatusAndProceed();
            }

            @Override
            public void handleException(Exception e) {
                handleModelLoadException(e);
            }
        }, categoryId, AppData.getProperty("accountId"),
                AppData.getProperty("broadcasterId"));
        category.loadBean();
    }

    /**
     * The broadcaster's channels_order_category_id extension takes precedence; the account's value
     * is used only when the broadcaster's is empty.
     */
    private String getChannelOrderCategory() {

        String channelIdFromBroadcaster = (String) AppData.getBroadcaster().getExtension("channels_order_category_id");
        if (StringUtil.isEmpty(channelIdFromBroadcaster)) {
            return (String) AppData.getAPAccount().getExtension("channels_order_category_id");
        }
        return channelIdFromBroadcaster;
    }

    /**
     * Before the intro flow has run, this hands off to the base class; after that, it calls
     * onIntroFinished directly.
     */
    public void onGenericDataLoadingFinished() {
        if (!didIntroRunInitiationFlow) {
            super.onDataLoadingFinished();
        } else {
            onIntroFinished();
        }
    }

    /**
     * Disables the transition animation, opens the main activity and finishes this one so it
     * leaves the back stack.
     */
    protected void launchMainActivity() {
        overridePendingTransition(0, 0);
        startActivity(new Intent(this, GenericMainFragmentActivity.class));
        finish();
    }
}
