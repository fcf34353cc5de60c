/*
 * Locks the activity to landscape, loads the channels, and once they arrive builds a
 * ChannelListTabletAdapter from the holders that carry a channel, adds one day tab per adapter day
 * and selects the adapter's current-time day. The hour bar's observer and the vertical time line
 * are registered with the SlidingObservable singleton so they follow the scrolling, and
 * onDestroyView unregisters them. selectDay keeps the tab selection, the adapter's current day and
 * the hour bar in step.
 */
package com.calletro.genericapp.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.adapters.ChannelListTabletAdapter;
import com.calletro.genericapp.helpers.SlidingObservable;
import com.calletro.genericapp.interfaces.OnChannelListLoader;
import com.calletro.genericapp.loaders.ChannelListLoader;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.genericapp.views.ScheduleTimeBar;
import com.calletro.genericapp.views.VerticalTimeLine;

import java.util.ArrayList;
import java.util.List;

/**
 * The older tablet EPG: a row of day tabs and an hour bar above one schedule row per channel, with
 * a line at the current time. The rows and the hour bar scroll together, and picking a day shows
 * that day in every row.
 */
public class MultiChannelTabletFragment extends Fragment implements OnChannelListLoader {

    private ListView channelRows;
    private LinearLayout dayTabs;
    private ChannelListTabletAdapter adapter;
    private ScheduleTimeBar timeBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set on every view creation; nothing in this class restores the orientation when the
        // screen is left.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        View view = inflater.inflate(R.layout.multi_channel_tablet_fragment, container, false);
        channelRows = (ListView) view.findViewById(R.id.channel_rows);
        dayTabs = (LinearLayout) view.findViewById(R.id.day_tabs);
        timeBar = (ScheduleTimeBar) view.findViewById(R.id.epg_time_bar);
        // Registered on each view creation and undone in onDestroyView, so the registrations last
        // only as long as this view.
        SlidingObservable.getInstance().register(timeBar.getObserverInstance());
        SlidingObservable.getInstance().register((VerticalTimeLine) view.findViewById(R.id.epg_time_line));
        new ChannelListLoader(this).loadChannelList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rows, the hour bar and the time line of this screen stop following each other.
        SlidingObservable.getInstance().unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgentUtil.setScreenView("Multichannel EPG");
    }

    @Override
    public void channelListLoaded(List<ChannelHolder> channelHolders) {
        if (channelRows == null || getActivity() == null) {
            return;
        }
        List<ChannelHolder> knownChannels = new ArrayList<>();
        for (ChannelHolder holder : channelHolders) {
            if (holder.getChannel() != null) {
                knownChannels.add(holder);
            }
        }
        // Replaced on every load; addDayTabs and selectDay read it, so they run only after it is
        // set.
        adapter = new ChannelListTabletAdapter(getActivity(), knownChannels);
        channelRows.setAdapter(adapter);
        addDayTabs();
        selectDay(adapter.getNowPosition());
    }

    private void addDayTabs() {
        // Removing the old tabs keeps a second load from adding a duplicate row of tabs.
        dayTabs.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int day = 0; day < adapter.getDayCount(); day++) {
            TextView tab = (TextView) inflater.inflate(R.layout.epg_day_tab, dayTabs, false);
            tab.setText(adapter.getPageTitle(day));
            // A final copy of the loop index for the click listener to capture, one per tab.
            final int position = day;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDay(position);
                }
            });
            dayTabs.addView(tab);
        }
    }

    private void selectDay(int position) {
        // Marks only the tab at the given position; for example, position 2 out of 7 tabs selects
        // the third tab and clears the other six.
        for (int i = 0; i < dayTabs.getChildCount(); i++) {
            dayTabs.getChildAt(i).setSelected(i == position);
        }
        // The adapter gets the new day before validate runs.
        adapter.setCurrentItem(position);
        adapter.validate();
        // The hour bar is passed true only when the chosen day is the adapter's current-time day,
        // and false for every other day.
        timeBar.scrollToNow(position == adapter.getNowPosition());
    }
}
