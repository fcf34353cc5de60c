/*
 * Loads the channels with ChannelListLoader when the view is created, and channelListLoaded fills
 * the ListView with a ChannelListAdapter built from the holders that carry a channel. A row tap
 * reads the ChannelHolder from the adapter, logs an analytics event and presents a
 * ScheduleFragment for that channel through the hosting GenericBaseFragmentActivity, with the
 * channel's id and name as arguments.
 */
package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.adapters.ChannelListAdapter;
import com.calletro.genericapp.interfaces.OnChannelListLoader;
import com.calletro.genericapp.loaders.ChannelListLoader;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.model.APChannel;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Phone EPG of a multi-channel app: the channels in their configured order, each with its current
 * or next program. Tapping a channel opens its schedule.
 */
public class ChannelListFragment extends Fragment implements OnChannelListLoader {

    private ListView channelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_list_fragment, container, false);
        channelList = (ListView) view.findViewById(R.id.channel_list);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelHolder holder = (ChannelHolder) parent.getItemAtPosition(position);
                if (holder != null && holder.getChannel() != null) {
                    openSchedule(holder.getChannel());
                }
            }
        });
        // A new load starts each time the view is created; its result can arrive after the
        // fragment has left its activity, which channelListLoaded checks for.
        new ChannelListLoader(this).loadChannelList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgentUtil.setScreenView("Channel List");
    }

    @Override
    public void channelListLoaded(List<ChannelHolder> channelHolders) {
        // Returns when the view was never created or the fragment has no activity, since the
        // adapter needs both.
        if (channelList == null || getActivity() == null) {
            return;
        }
        // Channels the account does not know are left out.
        List<ChannelHolder> knownChannels = new ArrayList<>();
        for (ChannelHolder holder : channelHolders) {
            if (holder.getChannel() != null) {
                knownChannels.add(holder);
            }
        }
        // The cell height is the dimension's size in pixels for the current screen.
        double cellHeight = getResources().getDimension(R.dimen.channel_list_cell_height);
        channelList.setAdapter(new ChannelListAdapter(getActivity(), knownChannels, cellHeight));
    }

    private void openSchedule(APChannel channel) {
        Map<String, String> params = new HashMap<>();
        // The analytics event carries the channel's name under the "Channel Name" key.
        params.put("Channel Name", channel.getName());
        AnalyticsAgentUtil.logEvent("Channel List: Channel Clicked", params);

        ScheduleFragment scheduleFragment = new ScheduleFragment();
        Bundle arguments = new Bundle();
        arguments.putString("argument_channel_id", channel.getId());
        arguments.putString("argument_channel_name", channel.getName());
        scheduleFragment.setArguments(arguments);

        // The host activity must be a GenericBaseFragmentActivity; the schedule is presented in
        // its fragment container under the EPG navigation type.
        GenericBaseFragmentActivity activity = (GenericBaseFragmentActivity) getActivity();
        activity.getGenericAppFragmentManager()
                .presentFragment(scheduleFragment, activity.getFragmentContainerID(), true, NavigationMenuItem.Type.EPG);
    }
}
