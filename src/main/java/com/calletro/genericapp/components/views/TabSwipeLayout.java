/*
 * Shows the loaded holders as swipeable pages with a tab row above them, once the holder data
 * arrives. onHoldersDataLoaded reverses the holders for RTL, builds the pager adapter and opens
 * the default page. It also logs each page change to analytics with a broker swipe notification,
 * then hands the pager to a tab wrapper. The wrapper hides the difference between CustomTabLayout
 * and SmartTabLayout; in both, tab i is filled from holders at i, so tabs and pages share one
 * list. setScreenName must come before the data arrives, because the adapter takes the name when
 * it is built.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.adapters.TabSwipePagerAdapter;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomTabLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import com.calletro.msgbroker.APBrokerNotificationTypes;

public class TabSwipeLayout extends StandAloneComponentLayout {

	/**************
	 * CONSTS
	 **************/

	private static final String TAG = TabSwipeLayout.class.getSimpleName();

	/**************
	 * PROPERTIES
	 **************/

	ViewPager viewPager;
    private String mScreenName = "";
	TabSwipePagerAdapter adapter;
	/**
	 * Null when the tab view is neither supported type; setupTabs then only logs.
	 */
	TabLayoutWrapper tabLayoutWrapper;

	/**************
	 * LIFE CYCLE
	 **************/

	public TabSwipeLayout(Context context) {
		super(context);
	}

	public TabSwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**************
	 * ABSTRACT IMPLEMENTATION
	 **************/

    @Override
    protected void refreshAdapter(ArrayList<ImageLoader.ImageHolder> holders) {
        //Nothing to do here
    }

    /**************
	 * COMPONENT INIT
	 **************/

	@Override
	protected void onHoldersDataLoaded() {
		if (getMetaData().isRTL()) {
			// The list is reversed in place before the adapter, listener and tabs read it, so page
			// 0 shows the last loaded holder.
			Collections.reverse(holders);
		}

		tabLayoutWrapper = getTabLayoutWrapper(findViewById(R.id.tabLayout));
		viewPager = (ViewPager) findViewById(R.id.pager);

		int defaultIndex = getMetaData().getDefaultIndex();
		// With default index 0 the adapter gets the holders directly. Otherwise it starts empty,
		// holders are set and the pager jumps to the default page. Both paths then register
		// the page listener for its analytics and broker notification.
		if (defaultIndex == 0) {
			adapter =
					new TabSwipePagerAdapter(
							getFragmentContainer().getChildFragmentManager(),
							holders,
							mScreenName,
							getMetaData().getAnalyticsScreenType()
					);
			viewPager.setAdapter(adapter);
		} else {
			adapter =
					new TabSwipePagerAdapter(
							getFragmentContainer().getChildFragmentManager(),
							null,
							mScreenName,
							getMetaData().getAnalyticsScreenType()
					);
			viewPager.setAdapter(adapter);

			adapter.setHolders(holders);
			adapter.notifyDataSetChanged();

			// Runs after the holders are set, so the pager already has enough pages to reach the
			// default index.
			viewPager.setCurrentItem(defaultIndex);
		}
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// position indexes the same, possibly reversed, holders list the adapter
					// shows.
					AnalyticsAgentUtil.setScreenView(
							getMetaData().getAnalyticsScreenType(),
							holders.get(position));

					APMessageBroker.getInstance().fireNotificationsByType(
							APBrokerNotificationTypes.SWIPE_PAGE_EVENT, null);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

		setupTabs();
		// The empty view is shown when holders is null or has no items.
		displayEmptyTextView(holders == null || holders.size() == 0);
	}

    public void setupTabs() {
		if (tabLayoutWrapper == null) {
			APLogger.debug(TAG, "could not setup tabs - tab layout is null");
        } else if (getMetaData().getComponentStyle() != null && getMetaData().getComponentStyle().shouldHideTabs()) {
			RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
			// Removing the BELOW rule lets the pager fill the space the hidden tab row would use.
			pagerParams.removeRule(RelativeLayout.BELOW);

			tabLayoutWrapper.setVisibility(View.GONE);
		} else {
			tabLayoutWrapper.setViewPager(viewPager);
		}
    }

	public String getScreenName() {
		return mScreenName;
	}

	public void setScreenName(final String screenName) {
		this.mScreenName = screenName;
	}

	private static String getTitle(ImageLoader.ImageHolder holder) {
		String cellPromotion = holder.getExtension("cell promotion");
        // A non-empty "cell promotion" extension replaces the holder's title as the tab text.
        return StringUtil.isEmpty(cellPromotion) ? holder.getTitle() : cellPromotion;
	}

	/**
	 * The wrapper type is chosen from the runtime class of the inflated tab view.
	 */
	private TabLayoutWrapper getTabLayoutWrapper(View tabLayout) {
        if (tabLayout instanceof CustomTabLayout) {
            return new CustomTabLayoutWrapper((CustomTabLayout) tabLayout);
        } else if (tabLayout instanceof SmartTabLayout) {
			return new SmartTabLayoutWrapper((SmartTabLayout) tabLayout);
        } else {
			APLogger.debug(TAG, "failed to get the tab layout wrapper");
            return null;
        }
    }

	private class CustomTabLayoutWrapper implements TabLayoutWrapper {
		private final CustomTabLayout instance;

		private CustomTabLayoutWrapper(CustomTabLayout instance) {
			this.instance = instance;
		}

		@Override
		public void setVisibility(int visibility) {
			instance.setVisibility(visibility);
		}

		@Override
		public void setViewPager(ViewPager pager) {
			// setupWithViewPager creates the tabs from the pager adapter first, so
			// initTabLayoutCustomViews has tabs to attach views to.
			instance.setupWithViewPager(pager);
			instance.updateTabMode();
			initTabLayoutCustomViews();
		}

		@Override
		public View getView() {
			return instance;
		}

		private void initTabLayoutCustomViews() {
			boolean isOldCustomTabLogic = isOldCustomTabLogic(instance);
			int tabCustomViewId = getCustomTabLayoutId(instance, isOldCustomTabLogic);
			for (int i = 0; i < instance.getTabCount(); i++) {
				TabLayout.Tab tab = instance.getTabAt(i);
				// A separate view is inflated for each tab, because one view cannot belong to two
				// tabs.
				final View customTabView = OSUtil.getLayoutInflater(getContext()).inflate(tabCustomViewId, null);
				populateTab(i, customTabView, isOldCustomTabLogic);
				tab.setCustomView(customTabView);

				// Marks the initially selected tab's own view as selected, so its selected-state
				// drawing matches.
				if (tab.isSelected()) {
					customTabView.setSelected(true);
				}
			}
		}

		private void populateTab(int i, View customTabView, boolean isOldCustomTab) {
			if (isOldCustomTab) {
				backwardCompatibilityTabPopulation(i, customTabView);
			} else {
				ComponentsUtil.populateTabCellData(holders.get(i), customTabView);
			}
		}

		private int getCustomTabLayoutId(CustomTabLayout instance, boolean isOldCustomTab) {
			return isOldCustomTab ?
					instance.getTabCustomViewId() :
					getMetaData().getComponentStyle().getCellLayoutId();
		}

		private boolean isOldCustomTabLogic(CustomTabLayout instance) {
			// The old path is used when the tab view is overridden or the style lacks a usable
			// cell layout. It inflates the tab layout's own view and sets only its title.
			return instance.isTabViewOverridden() ||
					getMetaData().getComponentStyle() == null ||
					getMetaData().getComponentStyle().getCellLayout() == null ||
					getMetaData().getComponentStyle().getCellLayoutId() == 0;
		}

		private void backwardCompatibilityTabPopulation(int pagePosition, View view) {
			// The title view is looked up by resource name; a view without one keeps its inflated
			// content.
			TextView title = (TextView) view.findViewById(OSUtil.getResourceId("title"));
			if (title != null) {
				title.setText(getTitle(holders.get(pagePosition)));
			}
		}
	}

	private class SmartTabLayoutWrapper implements TabLayoutWrapper {
		private final SmartTabLayout instance;

		private SmartTabLayoutWrapper(SmartTabLayout instance) {
			this.instance = instance;
		}

		@Override
		public void setVisibility(int visibility) {
			instance.setVisibility(visibility);
		}

		@Override
		public void setViewPager(ViewPager pager) {
			// The tab provider is installed before the pager is attached, so tab views built from
			// the pager use it.
			initTabLayoutCustomViews();
			instance.setViewPager(pager);
		}

		@Override
		public View getView() {
			return instance;
		}

		private void initTabLayoutCustomViews() {
			instance.setCustomTabView(new SmartTabLayout.TabProvider() {
				@Override
				public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
					// Each tab view is inflated from the style's cell layout and filled from the
					// holder at the same position.
					View customTabView = OSUtil.getLayoutInflater(getContext()).inflate(
							getMetaData().getComponentStyle().getCellLayoutId(),
							null);
					ComponentsUtil.populateTabCellData(
							holders.get(position),
							customTabView);

					return customTabView;
				}
			});
		}
	}

	/**
	 * The common surface for both tab widgets: show or hide, bind a pager, and expose the view.
	 */
	private interface TabLayoutWrapper {
		void setVisibility(int visibility);
		void setViewPager(ViewPager pager);
		View getView();
	}
}
