package com.calletro.crossmates.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.crossmates.loaders.FeedInboxLoader;
import com.calletro.crossmates.utils.CrossmatesTextUtil;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.util.OSUtil;
import com.google.gson.Gson;

/**
 * The events list of one feed in a timeline. The feed's name heads the list; a FeedInboxLoader
 * syncs the feed's entries into the store and hands them back through onDataLoaded, and an
 * empty-list text shows while there are none.
 */
public class FeedDetailedListFragment extends Fragment {

    public static final String FEED = "feed";
    public static final String TIMELINE_ID = "timeline_id";

    protected APFeed feed;
    protected String timelineId;
    private ListView eventsList;
    private FeedInboxLoader inboxLoader;

    /**
     * The feed travels as Gson JSON in the arguments.
     */
    public static FeedDetailedListFragment newInstance(APFeed feed, String timelineId) {
        FeedDetailedListFragment fragment = new FeedDetailedListFragment();
        Bundle args = new Bundle();
        args.putString(FEED, new Gson().toJson(feed));
        args.putString(TIMELINE_ID, timelineId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feed = new Gson().fromJson(getArguments().getString(FEED), APFeed.class);
        timelineId = getArguments().getString(TIMELINE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(OSUtil.getLayoutResourceIdentifier("crossmates_feed_events_list"), container, false);
        TextView feedName = (TextView) view.findViewById(OSUtil.getResourceId("feed_name"));
        CrossmatesTextUtil.setCrossmatesTypeface(feedName, CrossmatesTextUtil.TextType.BOLD);
        feedName.setText(feed.getName());
        eventsList = (ListView) view.findViewById(OSUtil.getResourceId("events_list"));
        eventsList.setEmptyView(view.findViewById(OSUtil.getResourceId("events_empty")));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (inboxLoader != null) {
            inboxLoader.close();
        }
        inboxLoader = new FeedInboxLoader(this, feed.getId(), timelineId);
        inboxLoader.syncEntries(true);
    }

    @Override
    public void onDestroy() {
        if (inboxLoader != null) {
            inboxLoader.close();
        }
        super.onDestroy();
    }

    /**
     * Shows the loaded entries and keeps the newest (last) one in view.
     */
    public void onDataLoaded(CursorAdapter adapter, int count) {
        eventsList.setAdapter(adapter);
        if (count > 0) {
            eventsList.setSelection(count - 1);
        }
    }
}
