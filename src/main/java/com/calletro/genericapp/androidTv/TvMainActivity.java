/*
 * Hosts the TV main screen. On creation it restores navigation state from a saved bundle, gets a
 * content configurator from the shared RootActivityManager, inflates the layout found by name and
 * adds a MainFragment into R.id.content_frame. It answers the RootActivityManager navigation
 * callbacks with fixed values: it is the main activity, HOME is the first item and content_frame
 * is the container. It returns no menu view holder, and selection, finish and back requests are
 * only logged or ignored.
 */
package com.calletro.genericapp.androidTv;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calletro.genericapp.R;
import com.calletro.genericapp.zapp_root.RootManager;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;

public class TvMainActivity extends FragmentActivity  implements RootActivityManager.NavigationListener {

    protected RootActivityManager.ContentConfigurator contentConfigurator;

    /**
     * Taken from the RootManager singleton at field initialization, before onCreate runs.
     */
    protected RootActivityManager rootActivityManager = RootManager.getInstance().rootActivityManager();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            rootActivityManager.restoreNavigationDataState(savedInstanceState);
        }

        // Must be set before addMainFragment, because MainFragment.onViewCreated reads this field
        // from the activity.
        contentConfigurator = rootActivityManager.getContentConfigurator(this);
        setContentView(getContentViewResourceId());
        addMainFragment(savedInstanceState);

    }

    public void addMainFragment(Bundle savedInstanceState) {
        // The fragment is added only on a fresh start. After recreation the saved bundle is
        // non-null and the restored fragment is kept, which avoids a second MainFragment. Nothing
        // is added if the layout has no content_frame.
        if (findViewById(R.id.content_frame) != null && savedInstanceState == null) {
            MainFragment fragment = new MainFragment();
            // The launching intent's extras become the fragment's arguments.
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment).commit();
        }
    }

    private int getContentViewResourceId() {
        return OSUtil.getLayoutResourceIdentifier("tv_main_activity_layout");
    }



    /*
     *  Root Activity Callbacks
     */

    public boolean isMainActivity() {
        return true;
    }

    public NavigationMenuItem.Type getInitialNavigationMenuItemType() {
        return NavigationMenuItem.Type.HOME;
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.content_frame;
    }

    @Override
    public NavigationMenuViewHolder getNavigationMenuViewHolder(NavigationMenuItem navigationMenuItem) {
        return null;
    }

    @Override
    public void handleNavigationMenuItemSelection(NavigationMenuItem navigationMenuItem) {
        APLogger.debug("MainActivity", "navigationMenuItem= " + navigationMenuItem.title);
    }

    @Override
    public void finishActivity() {

    }

    @Override
    public void backToHomeScreen() {

    }
}
