/*
 * Shows one channel's schedule as pages in a ViewPager with a sliding tab strip, one
 * SchedulePageFragment per page from SchedulePageFragmentAdapter. The layout switches between
 * right-to-left and default views based on the "isRtl" app property. A "now" image jumps back to
 * page 0; it is hidden while page 0 is showing and its current item is visible, which page 0
 * reports through ItemVisibibleListener. On each page change the list start hour of the previous
 * page is handed to the new page.
 */
package com.calletro.genericapp.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.adapters.SchedulePageFragmentAdapter;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.views.PagerSlidingTabStrip;
import com.calletro.util.AppData;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.root_managers.RootFragmentI;

/**
 * A {@link android.support.v4.app.Fragment} subclass. 
 *
 */
public class ScheduleFragment extends Fragment implements RootFragmentI {

	private String channelId;
	private String channelName;
	/**
	 * Index of the last selected page, used to copy its list start hour to the newly selected
	 * page.
	 */
	private int previousPageFragmentIndex = 0;
	private SchedulePageFragmentAdapter adapter;

	public ScheduleFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must be set before onCreate; these keys are read without a null check.
		channelId = getArguments().getString("argument_channel_id");
		channelName = getArguments().getString("argument_channel_name");
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsAgentUtil.setScreenView("SingleChannel EPG", channelName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.schedule_screen_layout, container, false);

		// A missing or non-"true" property parses to false, which selects the default layout
		// views.
		String isRTL = AppData.getProperty("isRtl");
		boolean rtl = Boolean.parseBoolean(isRTL);

		final PagerSlidingTabStrip mStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pstsTopIndicator);
		final ViewPager mPager = (ViewPager) view.findViewById(R.id.vpEpgPager);
		// The RTL title and now-image views are chosen by separate rules; on tablets the default
		// now image is used even in RTL.
		TextView tvChannelNameTitle = (TextView) view.findViewById( rtl ? R.id.rtlTvChannelNameTitle : R.id.tvChannelNameTitle);
		final View nowImage	= view.findViewById( (rtl &&  !APUIUtils.shouldUseTabletBehavior())? R.id.rtlIvChannelNowImage : R.id.ivChannelNowImage);

		View vBottomLine = view.findViewById(R.id.vBottomLine);
		if (view.findViewById(R.id.rtlStatusContainer) != null) {
			view.findViewById(R.id.rtlStatusContainer).setVisibility(rtl ? View.VISIBLE : View.GONE);
		}
		if (view.findViewById(R.id.defualtStatusContainer) != null) {
			view.findViewById(R.id.defualtStatusContainer).setVisibility(rtl ? View.GONE : View.VISIBLE);
		}
		if (vBottomLine != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vBottomLine.getLayoutParams();
			Resources resources = CustomApplication.getAppContext().getResources();
			// getDimension returns pixels, which are divided by density: a 2dp dimension at
			// density 3 gives 6 / 3 = 2, so the line ends up 2 pixels high.
			params.height = (int) (resources.getDimension(R.dimen.schedule_screen_bottom_line_height)
					/ resources.getDisplayMetrics().density);
			vBottomLine.setLayoutParams(params);
		}

		// The channel name is shown as a title only in multi-channel configurations.
		if (GenericAppConfigurationUtil.isMultiChannel() && tvChannelNameTitle != null) {
			tvChannelNameTitle.setText(channelName);
		}

		View.OnClickListener nowClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the first page and resets its list to its start time.
				mPager.setCurrentItem(0, true);
				adapter.getItem(0).setListStartTime();
				AnalyticsAgentUtil.logEvent("EPG: Now Button Clicked");
			}
		};

		if (nowImage != null) {
			nowImage.setOnClickListener(nowClickListener);
		}

		mStrip.setUnderlineColorResource(R.color.custom_tab_color);
		mStrip.setIndicatorColorResource(R.color.custom_tab_color);
		mStrip.setUnderlineHeight(2);
		mStrip.setIndicatorHeight(6);

		// Without a channel id no adapter is created, so the pager has no pages.
		if(channelId != null){

			adapter = new SchedulePageFragmentAdapter(getFragmentManager(), getActivity() , channelId);
			mPager.setAdapter(adapter);
			mStrip.setViewPager(mPager);

			// Only page 0 reports item visibility; the now image is hidden while that item is
			// visible.
			adapter.getItem(0).setItemVisibilityListener(new ItemVisibibleListener(){
				@Override
				public void onItemVisebleListener(boolean isVisible){
					if(isVisible){
						nowImage.setVisibility(View.INVISIBLE);
					}
					else{
						nowImage.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		mStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Leaving page 0 always shows the now image; on page 0 visibility then follows the
				// listener.
				if (position == 0) {
					nowImage.setVisibility(View.INVISIBLE);
				} else {
					nowImage.setVisibility(View.VISIBLE);
				}
				SchedulePageFragment pagerFragment = adapter.getItem(position);
				// Carries the start hour over; moving from page 1 to page 2 gives page 2 the hour
				// page 1 had.
				pagerFragment.setListStartHours(adapter.getItem(previousPageFragmentIndex).getListStartHour());
				previousPageFragmentIndex = position;
				if (position == 0) {
					pagerFragment.setItemVisibilityListener(new ItemVisibibleListener() {
						@Override
						public void onItemVisebleListener(boolean isVisible) {
							if (isVisible) {
								nowImage.setVisibility(View.INVISIBLE);
							} else {
								nowImage.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					// The page 0 listener is removed while another page is selected and set again
					// when page 0 returns.
					adapter.getItem(0).setItemVisibilityListener(null);
				}
			}
		});

		return view;
	}

	@Override
	public boolean shouldOverlayTopBar() {
		return false;
	}

	@Override
	public String getTopBarColorName() {
		return "top_bar_background";
	}

	/**
	 * Called with true when the tracked item becomes visible and false when it is not.
	 */
	public interface ItemVisibibleListener{
		public void onItemVisebleListener(boolean isVisible);
	}

}
