/*
 * Shows a tablet multichannel program guide locked to landscape, with a channel list in the
 * channels container and a detail area in content_epg. Picking a channel replaces content_epg with
 * a ScheduleFragment built from that channel's id and name, and clicking the row already selected
 * does nothing. The name of the last chosen channel and the title argument are reported as a
 * screen view on every resume.
 */
package com.calletro.genericapp.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.adapters.NewTabletMultiChannelListAdapter;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.util.StringUtil;

public class NewTabletMultiChannelFragment extends Fragment {

    private View                  view;
    private FragmentManager       supportFragmentManager;
    private String                title;
    private String                screenName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept from onCreate so setContent, which runs from onCreateView, can use it; it is the
        // activity's manager, not this fragment's child manager.
        supportFragmentManager = getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.new_multichannel_epg_fragment, container, false);

        setContent(view);

        // Read after setContent; this is harmless because title is only used in onResume.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
        }

        return view;
    }

    private void setContent(View view) {

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        final NewTabletMultiChannelListFragment channelListFragment = NewTabletMultiChannelListFragment.newInstance(this);

        supportFragmentManager.beginTransaction()
                              .replace(R.id.channels, channelListFragment)
                              .commit();

        View contentEpg = view.findViewById(R.id.content_epg);
        contentEpg.setVisibility(View.VISIBLE);

        channelListFragment.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NewTabletMultiChannelListAdapter channelListAdapter = channelListFragment.getChannelListAdapter();
                // Skips re-selecting the current row, so the schedule is not rebuilt for a channel
                // already shown.
                if (position != channelListAdapter.getSelectedIndex()) {

                    ChannelHolder channelHolder = channelListAdapter.getItem(position);
                    setCurrentContentFragment(channelHolder);
                    channelListAdapter.setSelectedIndex(position);

                    // screenName changes only for a channel with a non-empty name; otherwise the
                    // previous name is still reported on resume.
                    if (channelHolder.getChannel() != null && StringUtil.isNotEmpty(channelHolder.getChannel().getName())) {
                        screenName = channelHolder.getChannel().getName();
                    }
                }
            }
        });
    }

    /**
     * The holder must have a non-null channel, because its id and name are read without a check
     * and passed as the schedule's arguments.
     */
    protected void setCurrentContentFragment(ChannelHolder channel) {

        Bundle data = new Bundle();
        data.putString("argument_channel_id", channel.getChannel().getId());
        data.putString("argument_channel_name", channel.getChannel().getName());

        ScheduleFragment scheduleFragment = new ScheduleFragment();
        scheduleFragment.setArguments(data);

        getActivity().getSupportFragmentManager()
                     .beginTransaction()
                     .replace(R.id.content_epg, scheduleFragment)
                     .commit();
    }


    @Override
    public void onResume() {
        super.onResume();

        // After a channel named "News" is picked, resume reports the screen with "News" and the
        // title; before any pick, only the title is reported.
        if(StringUtil.isNotEmpty(screenName)) {
            AnalyticsAgentUtil.setScreenView("Multichannel EPG", screenName, title);

        } else {
            AnalyticsAgentUtil.setScreenView("Multichannel EPG", title);
        }
    }
}
