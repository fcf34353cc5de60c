/*
 * Hosts the top-level screens chosen from navigation. onCreate sets orientation and subscribes to
 * feed-loaded notifications when live feeds should auto launch. It also hides the status bar and
 * runs the rating and update checks. Resume checks for crashes, and pause unregisters update
 * handling. The add methods each build a fragment for a navigation item type and pass it to
 * addFragment, which presents it in the content frame. Key events are offered to registered
 * KeyEventListeners before normal dispatch.
 */
package com.calletro.genericapp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseActivityBehaviour;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.ads.GenericAdsUtil;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.fragments.ChannelListFragment;
import com.calletro.genericapp.fragments.GenericSettingsPreferenceFragment;
import com.calletro.genericapp.fragments.MultiChannelTabletFragment;
import com.calletro.genericapp.fragments.NewTabletMultiChannelFragment;
import com.calletro.genericapp.fragments.ReactNativeFragment;
import com.calletro.genericapp.fragments.ScheduleFragment;
import com.calletro.genericapp.fragments.WebViewFragment;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.genericapp.views.KeyEventListener;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APCollection;
import com.calletro.model.APModel;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.util.APCrashUtil;
import com.calletro.util.APRater;
import com.calletro.util.APUpdateUtil;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.hockeyapp.android.UpdateManager;
import com.calletro.feed.util.FeedLoadingUtil;

/**
 * Main activity reached from the intro; isMainActivity reports true to the base class.
 */
public class GenericMainFragmentActivity extends GenericBaseFragmentActivity implements ReactNativeFragment.ReactNativeFragmentListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        APUIUtils.setOrientation(this);

        registerToListenerIfNeeded();

        APUIUtils.hidingStatusBar(this);

        APRater rater = new APRater(this);
        rater.appLaunched(true);

        APUpdateUtil.checkForUpdates(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        APCrashUtil.checkForCrashes(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Update handling is unregistered only when the account has a crash log system id.
        if (!StringUtil.isEmpty(AppData.getAPAccount().getCrash_log_system_id())) {
            UpdateManager.unregister();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentViewResourceId() {
        // The layout id comes from the contentConfigurator held by the base class.
        return contentConfigurator.getContentViewResourceId();
    }

    @Override
    protected boolean isMainActivity() {
        return true;
    }

    /**
     * Adds nothing on the main screen; the same holds for the home button below.
     */
    @Override
    public void addBackButton() {

    }

    @Override
    public void addHomeButton() {

    }

    @Override
    public int getFragmentContainerID() {
        return R.id.content_frame;
    }

    @Override
    public void hideTopBar() {
        // The top bar may be absent from the current layout, hence the null check.
        View topBar = findViewById(R.id.top_bar);
        if(topBar != null) {
            topBar.setVisibility(View.GONE);
        }
    }

    ////////////////////////////////////////////////////////
    //                      KEY LISTENER                   //
    ////////////////////////////////////////////////////////

    private final List<KeyEventListener> keyEventHandlerList = new ArrayList<>();

    /**
     * Listeners are tried in registration order. The first visible one that consumes the key stops
     * dispatch; otherwise the key goes to the normal activity dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        for (KeyEventListener handler : keyEventHandlerList) {
            if (handleKeyEvent(handler, event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void addKeyEventHandler(KeyEventListener handler) {
        // Duplicates are allowed, so a handler added twice is tried twice, and each remove call
        // takes out only one entry.
        keyEventHandlerList.add(handler);
    }

    @Override
    public void removeKeyEventHandler(KeyEventListener handler) {
        keyEventHandlerList.remove(handler);
    }

    /**
     * A null or hidden handler never consumes a key. onKey receives the handler's own view
     * together with the event's key code.
     */
    private boolean handleKeyEvent(KeyEventListener handler, KeyEvent event) {
        if (handler != null && handler.isVisible() &&
                handler.onKey(handler.getView(), event.getKeyCode(), event)) {
            return true;
        }
        return false;
    }

    public void addHomeFragment() {
        // Shows the home set fragment, then notifies the message broker and logs the home-viewed
        // analytics event.
        addFragment(GenericFragmentUtil.getGenericSetFragment(this, null, null, "home"), NavigationMenuItem.Type.HOME);
        APMessageBroker.getInstance().fireNotificationsByType(android.R.attr.theme, null); //going to homefeed
        AnalyticsAgentUtil.logEvent("Home Screen: Viewed");
    }

    public void addEpgFragment() {
        addFragment(getEPGFragment(), NavigationMenuItem.Type.EPG);
    }

    /**
     * Chooses the EPG screen. Multi-channel tablets get the old or new tablet fragment, depending
     * on configuration. Multi-channel phones get the channel list. Single-channel apps get a
     * schedule for one channel.
     */
    public static Fragment getEPGFragment() {
        Fragment fragment;
        if (GenericAppConfigurationUtil.isMultiChannel()) {
            if (OSUtil.isTablet()) {
                fragment =  GenericAppConfigurationUtil.useOldMultiChannel() ? new MultiChannelTabletFragment() : new NewTabletMultiChannelFragment();
            } else {
                fragment = new ChannelListFragment();
            }
        } else {
            fragment = new ScheduleFragment();
            Bundle extras = new Bundle();
            List<APChannel> channels = getChannels();
            boolean hasChannels = channels != null && !channels.isEmpty();
            // Both arguments depend on whether singleChannelId is set. If it is, the stored id and
            // name are used. Otherwise the account's first channel is used, for example channel A
            // from channels [A, B]. With no channels, the id is empty and the name is "No Channel
            // Available".
            extras.putString("argument_channel_id", StringUtil.isEmpty(AppData.getProperty("singleChannelId")) ? hasChannels ? channels.get(0).getId() : "" : AppData.getProperty("singleChannelId"));
            extras.putString("argument_channel_name", StringUtil.isEmpty(AppData.getProperty("singleChannelId")) ? hasChannels ? channels.get(0).getName() : "No Channel Available" : AppData.getProperty("singleChannelName"));
            fragment.setArguments(extras);
            // The logged channel name always comes from the account's first channel, and the map
            // stays empty when there are no channels.
            Map<String, String> map = new HashMap<>();
            if (hasChannels) {
                map.put("Channel Name", channels.get(0).getName());
            }
            AnalyticsAgentUtil.logEvent("Channel List: Channel Clicked", map);
            APMessageBroker.getInstance().fireNotificationsByType(android.R.attr.label, null); //going to epgfeed
        }

        return fragment;
    }

    public void addSettingFragment() {
        APMessageBroker.getInstance().fireNotificationsByType(android.R.attr.sharedUserId, null); //going to Settingsfeed
        addFragment(new GenericSettingsPreferenceFragment(), NavigationMenuItem.Type.SETTINGS);
    }

    public void addAllShowsFragment(APCategory category) {

        // The all-shows flavor is chosen by device type, tablet or smartphone.
        Fragment fragment = GenericFragmentUtil.getComponentsFragment(this, "all_shows", category.getId(), OSUtil.isTablet() ? GenericAppConfigurationUtil.allShowsTabletFlavor() : GenericAppConfigurationUtil.allShowsSmartphoneFlavor());
        addFragment(fragment, NavigationMenuItem.Type.ALL_SHOWS);

    }

    public void addCustomizationFragment() {
        Fragment r = GenericFragmentUtil.getCustomizationFragment();
        addFragment(r, NavigationMenuItem.Type.CUSTOMIZATION);

    }

    public void addFavoritesFragment() {
        Fragment f = GenericFragmentUtil.getFavoritesFragment(this);
        addFragment(f, NavigationMenuItem.Type.FAVORITES);
    }

    public void addLinkFragment(APCategory category) {
        WebViewFragment fragment = WebViewFragment.newInstance(category);
        addFragment(fragment, NavigationMenuItem.Type.EXTERNAL_LINK);

    }

    public void addShowFragment(APCategory category) {

        Fragment fragment = GenericFragmentUtil.getShowFragment(this, category.getId(), category.getPromotionName(), category.getColor());
        addFragment(fragment, NavigationMenuItem.Type.SHOW);
    }

    public void addTopLevelFragment(APCategory category, NavigationMenuItem.Type type) {
        addGenericFragment(category, NavigationUtils.TLC_JSON_KEY_NAME, type);
    }

    public void addGenericFragment(APCategory category, String name, NavigationMenuItem.Type type) {
        // Atom categories use their link URL as the data source id with the ATOM_FEED type; other
        // categories use their id with the CATEGORY type.
        String dataSourceType = category.isAtomCategory() ?
                ComponentMetaData.DataSourceType.ATOM_FEED.name() : ComponentMetaData.DataSourceType.CATEGORY.name();
        String dataSourceId = category.isAtomCategory() ? category.getLink_url() : category.getId();

        GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(dataSourceType, dataSourceId, "", name);
        // Lets NavigationUtils adjust the holder before the fragment is built.
        NavigationUtils.setIdIfCollectionExist(dataSourceHolder);

        addFragment(GenericFragmentUtil.getGenericSetFragment(this, name, dataSourceHolder, category.getScreenId(), null), type);
        // Records in the inherited interstitialViewed field whether an interstitial was shown for
        // this category.
        interstitialViewed = GenericAdsUtil.displayInterstitial(this, category);
    }
    
    public void addGenericFragmentForScreenType(APModel apModel, String screenName, String screenType) {

       // Callers must pass an APCategory or an APCollection, since any other model fails the cast
       // in the else branch.
       if(apModel instanceof APCategory) {
           APCategory category = (APCategory)apModel;
           String dataSourceType = ComponentMetaData.DataSourceType.CATEGORY.name();
           String dataSourceId = category.getId();

           GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(dataSourceType, dataSourceId, "", screenName);
           NavigationUtils.setIdIfCollectionExist(dataSourceHolder);

           addFragment(
               GenericFragmentUtil.getGenericSetFragmentForScreenType(this, screenName, dataSourceHolder, screenType, null),
               NavigationMenuItem.Type.SUB_CATEGORY
           );
       } else {
           // Collection
           APCollection collection = (APCollection)apModel;
           String dataSourceType = ComponentMetaData.DataSourceType.COLLECTION.name();
           String dataSourceId = collection.getId();

           GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(dataSourceType, dataSourceId, "", screenName);
           NavigationUtils.setIdIfCollectionExist(dataSourceHolder);

           addFragment(
               GenericFragmentUtil.getGenericSetFragmentForScreenType(this, screenName, dataSourceHolder, screenType, null),
               NavigationMenuItem.Type.COLLECTION
           );
       }

    }

    public void addGenericFragment(APCollection collection, String name, NavigationMenuItem.Type type) {
        String dataSourceType = ComponentMetaData.DataSourceType.COLLECTION.name();
        String dataSourceId = collection.getId();

        GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(dataSourceType, dataSourceId, "", name);
        NavigationUtils.setIdIfCollectionExist(dataSourceHolder);

        addFragment(GenericFragmentUtil.getGenericSetFragment(this, name, dataSourceHolder, collection.getScreenId(), null), type);
    }

    /**
     * Presents the fragment through the base class's fragmentManager; only GenericSetBaseFragment
     * instances then send analytics.
     */
    public void addFragment(Fragment fragment, NavigationMenuItem.Type type) {
        fragmentManager.presentFragment(fragment, 0, false, type);
        if (fragment instanceof GenericSetBaseFragment) {
            ((GenericSetBaseFragment) fragment).sendAnalytics();
        }
    }

    protected static List<APChannel> getChannels() {
        return AppData.getAPAccount().getChannels();
    }

    private void registerToListenerIfNeeded() {
        //listen for feed notifications when auto launch of live feeds is enabled
        if (GenericAppConfigurationUtil.autoLaunchFeedIfLive()) {
            // The flag is static on GenericBaseActivityBehaviour, so its value is shared by every
            // activity that reads it.
            GenericBaseActivityBehaviour.shouldLaunchFeed = true;
            APMessageBroker.getInstance().addListener(FeedLoadingUtil.FEED_LOADED, this);
        }
    }
}
