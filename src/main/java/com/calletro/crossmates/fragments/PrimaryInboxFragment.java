/*
 * Shows a timeline's senders in a list and opens a sender's events inbox on tap. newInstance puts
 * the arguments in a Bundle and onCreate reads them back. onCreateView finds the list, and each
 * onResume builds the senders, sets a new adapter and click listener, and scrolls to the requested
 * feed. getSenders drops unknown and repeated ids before FeedUtil.sortData orders them. Each row
 * loads its picture asynchronously and uses the view tag to ignore results for a row that has
 * since been reused.
 */
package com.calletro.crossmates.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.crossmates.activities.EventsInboxActivity;
import com.calletro.crossmates.interfaces.CrossmatesNextActivityI;
import com.calletro.crossmates.utils.CrossmatesTextUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.OSUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The senders list of a timeline: the feed the user follows and the public feeds, newest message
 * first with the followed feed on top. Tapping a sender opens its events inbox; the activity must
 * implement CrossmatesNextActivityI.
 */
public class PrimaryInboxFragment extends Fragment {

    /**
     * Argument keys: newInstance writes them and onCreate reads them.
     */
    public static final String TIMELINE_ID = "timeline_id";
    public static final String FEED_ID = "feed_id";

    private String timelineId;
    private String feedId;
    /**
     * Set in onCreateView, which runs before onResume uses it.
     */
    private ListView sendersList;

    /**
     * feedId, when given, is the sender the list scrolls to.
     */
    public static PrimaryInboxFragment newInstance(String timelineId, String feedId) {
        PrimaryInboxFragment fragment = new PrimaryInboxFragment();
        Bundle args = new Bundle();
        args.putString(TIMELINE_ID, timelineId);
        args.putString(FEED_ID, feedId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timelineId = getArguments().getString(TIMELINE_ID);
        feedId = getArguments().getString(FEED_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(OSUtil.getLayoutResourceIdentifier("crossmates_primary_inbox"), container, false);
        sendersList = (ListView) view.findViewById(OSUtil.getResourceId("senders_list"));
        sendersList.setEmptyView(view.findViewById(OSUtil.getResourceId("senders_empty")));
        return view;
    }

    /**
     * The list is rebuilt on every resume, so a friend changed elsewhere shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The adapter and the click listener share this one list, so a tapped position indexes the
        // same sender that is shown.
        final List<APFeed> senders = getSenders();
        sendersList.setAdapter(new SendersAdapter(getActivity(), senders));
        sendersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host activity must implement CrossmatesNextActivityI, otherwise this cast
                // throws ClassCastException on tap.
                EventsInboxActivity.launchActivity(getActivity(), senders.get(position),
                        ((CrossmatesNextActivityI) getActivity()).getNextActivity(), timelineId);
            }
        });
        // A null feedId matches nothing, so the list keeps its default position. The loop does not
        // stop at a match, so the last matching index decides.
        for (int i = 0; i < senders.size(); i++) {
            if (senders.get(i).getId().equals(feedId)) {
                sendersList.setSelection(i);
            }
        }
    }

    /**
     * Gathers the followed and public feed ids. An id with no stored feed is skipped, and a
     * repeated id is added only once, because added.add returns false the second time.
     * FeedUtil.sortData then sets the final order. For example, ids [a, b, a] with b unknown give
     * [a] before sorting.
     */
    private List<APFeed> getSenders() {
        ArrayList<APFeed> senders = new ArrayList<APFeed>();
        Set<String> added = new HashSet<String>();
        for (String id : FeedUtil.getFollowingfeedIdsWithPublicFeeds(timelineId)) {
            APFeed feed = FeedUtil.getFeedById(timelineId, id);
            // the followed feed can also be public, so its id may come twice
            if (feed != null && added.add(id)) {
                senders.add(feed);
            }
        }
        return FeedUtil.sortData(getActivity(), timelineId, senders);
    }

    /**
     * Layout id 0 is passed to the superclass because getView inflates every row itself.
     */
    private static class SendersAdapter extends ArrayAdapter<APFeed> {

        SendersAdapter(Context context, List<APFeed> senders) {
            super(context, 0, senders);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new one is inflated only when none is offered.
            View row = convertView != null ? convertView : OSUtil.getLayoutInflater(getContext())
                    .inflate(OSUtil.getLayoutResourceIdentifier("crossmates_sender_item"), parent, false);
            final APFeed feed = getItem(position);
            TextView name = (TextView) row.findViewById(OSUtil.getResourceId("feed_name"));
            CrossmatesTextUtil.setCrossmatesTypeface(name, CrossmatesTextUtil.TextType.REGULAR);
            name.setText(feed.getName());

            final ImageView image = (ImageView) row.findViewById(OSUtil.getResourceId("feed_image"));
            // Clearing the picture first keeps a recycled row from showing the previous feed's
            // image while the new one loads.
            image.setImageDrawable(null);
            // The tag marks which feed the row shows now, and the load callback checks it.
            image.setTag(feed);
            if (feed.getImage() != null && feed.getImage().getDefault_image() != null) {
                new ImageLoader(new ImageLoader.ImageHolder(feed.getImage().getDefault_image()), new ImageLoader.APImageListener() {
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskComplete(ImageLoader.ImageHolder[] holders) {
                        // By the time the load ends, the row may show another feed; this reference
                        // check drops the picture in that case.
                        if (image.getTag() == feed) {
                            image.setImageDrawable(holders[0].getDrawable());
                        }
                    }

                    @Override
                    public void handleException(Exception e) {
                    }

                    @Override
                    public void onRequestSent(ImageLoader.ImageHolder holder) {
                    }
                }).loadImages();
            }
            return row;
        }
    }
}
