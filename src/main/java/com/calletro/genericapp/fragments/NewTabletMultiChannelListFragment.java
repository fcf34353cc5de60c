package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.adapters.NewTabletMultiChannelListAdapter;
import com.calletro.genericapp.interfaces.OnChannelListLoader;
import com.calletro.genericapp.loaders.ChannelListLoader;
import com.calletro.genericapp.viewholders.ChannelHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel column of the tablet EPG. The first channel starts selected and its schedule is shown
 * in the parent fragment; taps go to the click listener the parent sets.
 */
public class NewTabletMultiChannelListFragment extends Fragment implements OnChannelListLoader {

    private NewTabletMultiChannelFragment parentFragment;
    private AdapterView.OnItemClickListener clickListener;
    private NewTabletMultiChannelListAdapter channelListAdapter;
    private ListView channelList;

    /**
     * @param parentFragment the tablet EPG that shows the selected channel's schedule.
     */
    public static NewTabletMultiChannelListFragment newInstance(NewTabletMultiChannelFragment parentFragment) {
        NewTabletMultiChannelListFragment fragment = new NewTabletMultiChannelListFragment();
        fragment.parentFragment = parentFragment;
        return fragment;
    }

    /**
     * Sets the listener told when a channel row is tapped.
     */
    public void setClickListener(AdapterView.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
        if (channelList != null) {
            channelList.setOnItemClickListener(clickListener);
        }
    }

    /**
     * The adapter of the channel rows, null until the channels are loaded.
     */
    public NewTabletMultiChannelListAdapter getChannelListAdapter() {
        return channelListAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_list_fragment, container, false);
        channelList = (ListView) view.findViewById(R.id.channel_list);
        channelList.setOnItemClickListener(clickListener);
        new ChannelListLoader(this).loadChannelList();
        return view;
    }

    @Override
    public void channelListLoaded(List<ChannelHolder> channelHolders) {
        if (channelList == null || getActivity() == null) {
            return;
        }
        List<ChannelHolder> knownChannels = new ArrayList<>();
        for (ChannelHolder holder : channelHolders) {
            if (holder.getChannel() != null) {
                knownChannels.add(holder);
            }
        }
        channelListAdapter = new NewTabletMultiChannelListAdapter(getActivity(), knownChannels);
        channelList.setAdapter(channelListAdapter);
        if (!knownChannels.isEmpty() && parentFragment != null) {
            parentFragment.setCurrentContentFragment(knownChannels.get(0));
        }
    }
}
