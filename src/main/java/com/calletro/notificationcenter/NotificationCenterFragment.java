/*
 * Shows a list of the user's timelines with their new-event counts, decoded from a JSON argument
 * that newInstance stores. onCreate decodes the JSON into timelines, and onActivityCreated turns
 * it into display rows through buildHolders and attaches an adapter. Clicking a row other than the
 * header zeroes that timeline's count, announces it through the message broker, opens the timeline
 * and finishes the host activity. The rows hold their data as string extensions on
 * ImageLoader.ImageHolder objects, keyed by the constants declared here.
 */
package com.calletro.notificationcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calletro.loader.image.ImageLoader;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.model.Events2TimelineId;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.calletro.msgbroker.APBrokerNotificationTypes;

public class NotificationCenterFragment extends Fragment{
    /**
     * Decoded in onCreate and read by buildHolders, so it must be set before onActivityCreated
     * runs.
     */
    List<Events2TimelineId> timelines;
    View rootView;
    ListView listView;
    NotificationCenterAdapter adapter;
    /**
     * Rows in display order, with the header at index 0; click positions index straight into this
     * list.
     */
    List<ImageLoader.ImageHolder> holders;
    /**
     * Used both as the argument key for the JSON list and as the row extension holding the count
     * text shown for a timeline.
     */
    public static final String TIMELINE_ID_2_NUM_OF_EVENTS = "timeline_2_num_of_events";
    /**
     * Row extension that marks the header row; clicks on a row where it is non-null are ignored.
     */
    public static final String IS_HEADER = "is_header";
    public static final String TIMELINE_ID = "timeline_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Type listType = new TypeToken<List<Events2TimelineId>>() {}.getType();
        // Needs the arguments set by newInstance. The TypeToken keeps the generic
        // List<Events2TimelineId> type, which erasure would otherwise lose, so Gson builds the
        // right element type.
        timelines = SerializationUtils.fromJson(getArguments().getString(TIMELINE_ID_2_NUM_OF_EVENTS), listType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView because onActivityCreated looks up the list inside
        // it.
        rootView =  inflater.inflate(OSUtil.getLayoutResourceIdentifier("notification_center_fragment_layout"),container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView)rootView.findViewById(OSUtil.getResourceId("listView"));
        // These holders are the ones click positions refer to; the adapter gets its own list from
        // a second buildHolders call in initAdapter.
        holders = buildHolders();
        initAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                //If not clicked on header open crossmates article
                if(holders.get(position).getExtension(IS_HEADER) == null){
                    List<Events2TimelineId> timelines = new ArrayList<Events2TimelineId>();
                    ImageLoader.ImageHolder imageHolder = holders.get(position);
                    // The payload carries only this timeline, with unread welcomes set to 0, so
                    // broker listeners treat it as having no new events.
                    Events2TimelineId events2TimelineId = new Events2TimelineId(imageHolder.getExtension(TIMELINE_ID), null);
                    events2TimelineId.setNumOfUnreadWelcomes(0);
                    timelines.add(events2TimelineId);
                    APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.CROSSMATES_FEED_NO_NEW_EVENTS, timelines);
                    // Sets the row's count to "0" and resets the adapter, so the badge clears
                    // before the activity closes.
                    imageHolder.setExtension(TIMELINE_ID_2_NUM_OF_EVENTS,"0");
                    holders.set(position,imageHolder);
                    adapter.setItems(holders);
                    listView.setAdapter(adapter);
                    FeedUtil.launchCrossmates(getActivity(),imageHolder.getExtension(TIMELINE_ID));
                    // getActivity returns null once the fragment is detached, so finish is only
                    // called while it is still added.
                    if(isAdded()){
                        getActivity().finish();
                    }
                }
            }
        });
        if(isAdded()){
            // x_button is looked up through the activity rather than rootView, because it is found
            // in the activity's view tree.
            getActivity().findViewById(OSUtil.getResourceId("x_button")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }

    }

    private void initAdapter() {
        // A fresh buildHolders call, so the adapter starts with a list separate from the holders
        // field but with the same rows in the same order.
        adapter = new NotificationCenterAdapter(getActivity(),buildHolders());
        listView.setAdapter(adapter);
    }

    private List<ImageLoader.ImageHolder> buildHolders() {
        List<ImageLoader.ImageHolder> holders = new ArrayList<ImageLoader.ImageHolder>();
        List<ImageLoader.ImageHolder> crossmatesHolder = new ArrayList<ImageLoader.ImageHolder>();
        ImageLoader.ImageHolder header = new ImageLoader.ImageHolder(StringUtil.getTextFromKey("notification_center_crossmates_title"),"","");
        header.setExtension(IS_HEADER, "true");
        crossmatesHolder.add(header);
        List<ImageLoader.ImageHolder> feedHolder = new ArrayList<ImageLoader.ImageHolder>();
        for(Events2TimelineId timelineView:timelines){
            // Each timeline's name and type come from FeedUtil, looked up by its id.
            APTimeline timeline = FeedUtil.getTimeline(timelineView.getTimelineId());
            ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder(timeline.getName(), "", "");
            imageHolder.setExtension(TIMELINE_ID, timelineView.getTimelineId());
            // Counts above 10 are capped in the text: 12 gives "+10", and 10 gives "10".
            if(timelineView.getNumOfNewEvents() > 10){
                imageHolder.setExtension(TIMELINE_ID_2_NUM_OF_EVENTS, "+10");
            }else{
                imageHolder.setExtension(TIMELINE_ID_2_NUM_OF_EVENTS, String.valueOf(timelineView.getNumOfNewEvents()));
            }
            // Rows are split by timeline type; a timeline of any other type gets no row.
            if(APTimeline.TimelineType.crossmates.equals(timeline.getType())){
                crossmatesHolder.add(imageHolder);
            }else if(APTimeline.TimelineType.feed.equals(timeline.getType())){
                feedHolder.add(imageHolder);
            }
        }
        // The result is the header followed by the crossmates rows only. For example, two
        // crossmates timelines and one feed timeline give three rows.
        holders.addAll(crossmatesHolder);
        return holders;
    }


    /**
     * Stores the JSON text unchanged under TIMELINE_ID_2_NUM_OF_EVENTS; onCreate decodes it later.
     */
    public static NotificationCenterFragment newInstance(String timelineId2numOfEvents) {
        NotificationCenterFragment f = new NotificationCenterFragment();
        Bundle args = new Bundle();
        args.putString(TIMELINE_ID_2_NUM_OF_EVENTS,timelineId2numOfEvents);
        f.setArguments(args);
        return f;
    }
}
