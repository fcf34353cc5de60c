/*
 * Base activity that hands each screen's layout and navigation to the shared root manager.
 * onCreate takes the RootActivityManager singleton, restores its navigation state if there is
 * saved state, gets a content configurator and lets it build the content, back button and home
 * button. Later lifecycle calls, back presses, titles and fragment presentation all go to that
 * configurator. Subclasses supply the layout and may override isMainActivity, the first menu item
 * type and the banner choice. Data loaded into the screen sets the title and opens the storefront,
 * and may show an interstitial. Chromecast controls are set up only when a receiver app id is
 * configured.
 */
package com.calletro.genericapp.activities.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.MediaRouteButton;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.calletro.activities.base.APBaseFragmentActivity;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.app.BannersConfigurationI;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.ads.GenericAdsUtil;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.genericapp.zapp_root.RootManager;
import com.calletro.google.cast.CastManager;
import com.calletro.model.APModel;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.calledviewhandlers.StoreFrontDefaultHandler;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.banner.APBannerViewController;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;

public abstract class GenericBaseFragmentActivity extends APBaseFragmentActivity implements IAPBrokerListener , RootActivityManager.NavigationListener {

    /**
     * Assigned in onCreate from the RootManager singleton. It also saves navigation state in
     * onSaveInstanceState.
     */
    protected RootActivityManager rootActivityManager;
    /**
     * Obtained in onCreate. setTitle, addBackButton, addHomeButton, back handling and fragment
     * presentation all dereference it, so calling them before onCreate throws a
     * NullPointerException.
     */
    protected RootActivityManager.ContentConfigurator contentConfigurator;

    public transient APBannerViewController bannerController = null;
    /**
     * The FragmentPresenter routes every presentFragment call to contentConfigurator.addFragment,
     * so fragments go through the configurator's container and header handling.
     */
    protected GenericAppFragmentManager fragmentManager = new FragmentPresenter();
    /**
     * Set only from the result of displayInterstitial. If no interstitial is shown it stays false,
     * and the next loaded model tries again; once true, no further attempt is made by this
     * instance.
     */
    protected boolean interstitialViewed = false;


    protected abstract int getContentViewResourceId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootActivityManager = RootManager.getInstance().rootActivityManager();

        // The navigation state is restored before the configurator is requested and the content is
        // built.
        if(savedInstanceState != null) {
            rootActivityManager.restoreNavigationDataState(savedInstanceState);
        }

        contentConfigurator = rootActivityManager.getContentConfigurator(this);

        // A screen other than the main one closes when its item's storefront is left unbought.
        if (!isMainActivity()) {
            storeFrontHandler = new StoreFrontDefaultHandler(this);
        }

        // The subclass layout is set first, so the android.R.id.content view passed to
        // configureContent already contains it.
        setContentView(getContentViewResourceId());

        contentConfigurator.configureContent(this ,
                isMainActivity() ,
                getSupportFragmentManager() ,
                getLayoutInflater() ,
                findViewById(android.R.id.content) ,
                getInitialNavigationMenuItemType());

        addBackButton();
        addHomeButton();

        ComponentsUtil.setActivityBackgroundImage(this);

         //CHROMECAST
       if (CastManager.getReceiverAppId() != null) {

            // The stub and the route button are looked up by name, so layouts without them just
            // skip that step.
            ViewStub stub = (ViewStub)findViewById(OSUtil.getResourceId("mini_controller_stub"));

            if (stub != null) {
                stub.inflate();
            }

            MediaRouteButton mediaRouteButton = (MediaRouteButton)findViewById(OSUtil.getResourceId("media_route_button"));

            if (mediaRouteButton != null) {
                // The cast manager receives the activity lifecycle along with the route button it
                // initialises.
                CastManager castManager = new CastManager(this,getLifecycle());
                castManager.initCastButton(mediaRouteButton);
            }

        }


    }

    @Override
    public void onStart() {
        super.onStart();
        contentConfigurator.onActivityStart(this , isMainActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        contentConfigurator.onConfigurationChanged(this , isMainActivity() , newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();

        initBanner();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        rootActivityManager.saveState(outstate);
    }

    @Override
    public void onBackPressed() {
        // super is not called. Leaving the screen happens only if the configurator does it itself,
        // for example through finishActivity.
        contentConfigurator.handleBackPress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The storefront handler sees the result first. Only results it does not handle reach the
        // default implementation.
        if (!storeFrontHandler.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // IAPBrokerListener methods
    @Override
    public void onBrokerEventOccurred(Integer eventID, Object data) {
        GenericBaseActivityBehaviour.handleBrokerEvents(this,eventID, data);
    }

    public GenericAppFragmentManager getGenericAppFragmentManager() {
        return fragmentManager;
    }

    protected boolean isMainActivity() { return false; }
    protected NavigationMenuItem.Type getInitialNavigationMenuItemType() { return NavigationMenuItem.Type.HOME; }

    public void setTitle(String title) {contentConfigurator.setTitle(title);}
    public void addBackButton() { contentConfigurator.addBackButton(); }
    public void addHomeButton() { contentConfigurator.addHomeButton(); }

    protected boolean shouldUseDefaultBanner(){return true;}

    /*
     * NavigationListener
     */
    @Override
    public NavigationMenuViewHolder getNavigationMenuViewHolder(NavigationMenuItem menuItem) { return NavigationUtils.getNavigationMenuViewHolder(this , menuItem); }
    @Override
    public void handleNavigationMenuItemSelection(NavigationMenuItem menuItem) { NavigationUtils.handleNavigationClick(this , menuItem); }

    @Override
    public void finishActivity() { finish(); }

    /**
     * A null entry or an entry of any other type is ignored. For an APModel the title is updated
     * only when ComponentsUtil allows it, then the storefront opens for the model, and an
     * interstitial may be shown. For an APAtomFeed only the title may change.
     */
    public void onGenericSetDataLoaded(Object entry){
        if(entry != null){
            if(entry instanceof APModel) {
                APModel model = (APModel)entry;
                if (ComponentsUtil.shouldUpdateScreenTitle(this)) {
                    setTitle(model.getName());
                }

                StoreFrontUtil.openStoreFrontWithModel(storeFrontHandler, model);

                if (!interstitialViewed) {
                    interstitialViewed = GenericAdsUtil.displayInterstitial(this, model);
                }

            } else if (entry instanceof APAtomFeed) {
                APAtomFeed atomFeed = (APAtomFeed) entry;
                if (ComponentsUtil.shouldUpdateScreenTitle(this)) {
                    setTitle(atomFeed.getTitle());
                }
            }
        }
    }

    @Override
    public void backToHomeScreen() {
        Intent homeIntent = new Intent(this ,GenericMainFragmentActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing main screen and
        // delivers the intent to that instance, instead of creating a new one on top.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(homeIntent);
    }

    public void initBanner() {
        // This runs on every onResume. A subclass returns false from shouldUseDefaultBanner to
        // skip the default banners.
        if(shouldUseDefaultBanner()) {
            initBanner(APDynamicConfiguration.getBannerConfiguration());
        }
    }

    private void initBanner(BannersConfigurationI bannerConfiguration){
        // The banners are placed in the R.id.banner container of the current layout.
        bannerConfiguration.populateGenericAppMainActivityBanners(this,(ViewGroup) findViewById(R.id.banner));
    }

    /**
     * Sends fragments shown through getGenericAppFragmentManager into the configurator. It reads
     * the outer contentConfigurator at call time.
     */
    private class FragmentPresenter extends GenericAppFragmentManager {
        @Override
        public void presentFragment(Fragment fragment, int containerId, boolean addToBackStack, NavigationMenuItem.Type headerType) {
            contentConfigurator.addFragment(fragment ,containerId ,addToBackStack , headerType);
        }
    }
}
