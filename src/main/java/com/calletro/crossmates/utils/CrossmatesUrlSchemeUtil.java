/*
 * Opens Crossmates at a requested timeline, event or feed. It loads the account's timelines, seeds
 * FeedUtil's timeline list if that list is empty, and uses the first Crossmates timeline when no
 * id is given. If the chosen timeline is in the loaded list, its feeds are loaded and
 * FeedLoaderListener picks the activity to open. Otherwise, or if loading timelines fails, an
 * error dialog is shown. The progress dialog is dismissed on every path, whether or not it was
 * shown.
 */
package com.calletro.crossmates.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.calletro.crossmates.activities.EventsInboxActivity;
import com.calletro.crossmates.activities.FeedDetailedActivity;
import com.calletro.crossmates.activities.PrimaryInboxActivity;
import com.calletro.crossmates.activities.SelectFeedActivity;
import com.calletro.crossmates.loaders.CrossmatesFeedsProvider;
import com.calletro.stars.commons.loader.TimelinesLoader;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

public class CrossmatesUrlSchemeUtil {

    /**
     * launch Crossmates
     *
     * @param context the activity context
     */
    public static void launchCrossMates(final Context context, final String timelineid, final String eventid, final String feedid) {
        // Defaults to launching without a progress dialog.
        launchCrossMates(context, timelineid, eventid, feedid, false);
    }

    /**
     * launch Crossmates
     *
     * @param context the activity context
     */
    public static void launchCrossMates(final Context context, final String timelineid, final String eventid, final String feedid, final boolean showProgress) {

        // Created even when showProgress is false, so each callback can pass it to cancelDialog
        // without a null check.
        final ProgressDialog dialog = new ProgressDialog(context);
        // get all timelines of crossmate
        final TimelinesLoader timelineLoader = new TimelinesLoader(AppData.getProperty("crossDomainAccountsId"), new AsyncTaskListener<List<APTimeline>>() {
            @Override
            public void onTaskComplete(final List<APTimeline> timelines) {
                // update singleton of timelines

                final ArrayList<APTimeline> tlList = (ArrayList<APTimeline>) timelines;

                // An existing non-empty timeline list in FeedUtil is kept, not replaced by the
                // fresh one.
                if (FeedUtil.getTimelinesData() == null || FeedUtil.getTimelinesData().isEmpty()) {

                    FeedUtil.setTimelines(tlList);

                }

                // get the first timeline as default , if none exists
                String timelineID = (timelineid == null ? FeedUtil.getCrossmatesFirstTimeLine().getId() : timelineid);

                // check if the timeline requested is connected
                boolean isTimelineConnected = false;

                // Membership is checked against the freshly loaded list, not FeedUtil's stored
                // one.
                for (final APTimeline t : tlList) {

                    if (t.getId().equals(timelineID)) {

                        isTimelineConnected = true;

                        break;

                    }

                }

                if (isTimelineConnected) {

                    // load the feeds of the timeline
                    final CrossmatesFeedsProvider crossmatesLoader = new CrossmatesFeedsProvider((Activity) context, timelineID, true, new FeedLoaderListener(context, timelineID, feedid, eventid, dialog));
                    crossmatesLoader.load();

                } else {
                    cancelDialog(dialog);
                    UrlSchemeUtil.showNoActiveTimelineDialog(context);

                }
            }

            @Override
            public void onTaskStart() {
            }

            @Override
            public void handleException(final Exception exception) {
                cancelDialog(dialog);
                UrlSchemeUtil.showTimelineExceptionDialog(context);
            }
        });

        // The dialog is shown before doQuery starts, so it is visible for the whole load.
        if (showProgress) {
            dialog.setMessage("Loading...");
            dialog.show();
        }

        timelineLoader.doQuery();

    }

    /**
     * Dismissal failures are swallowed so the navigation that follows still runs.
     */
    private static void cancelDialog(final ProgressDialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (final Exception e) {

            }
        }
    }

    private static class FeedLoaderListener implements AsyncTaskListener<List<APFeed>> {
        private Context mContext;
        private String mTimeLineId;
        private String mFeedId;
        private String mEventId;
        /**
         * A one-element array holding mFeedId, which may be null, in the form the primary inbox
         * launcher takes.
         */
        final String mFeedIds[];
        ProgressDialog dialog;

        public FeedLoaderListener(final Context context, final String timeline_id, final String feedId, final String eventId, final ProgressDialog dialog) {
            super();
            mContext = context;
            mTimeLineId = timeline_id;
            mFeedId = feedId;
            mEventId = eventId;
            mFeedIds = new String[]{mFeedId};
            this.dialog = dialog;
        }


        @Override
        public void handleException(final Exception exception) {

            // On a feed-load failure, falls back to the primary inbox with the requested feed and
            // event.
            Log.e("CrossmatesUrlSchemeUtil", String.valueOf(exception.getMessage()));
            cancelDialog(dialog);
            PrimaryInboxActivity.launchPrimaryInboxActivityForResult(mContext, mTimeLineId, mFeedIds, mEventId, PrimaryInboxActivity.class);
        }


        @Override
        public void onTaskComplete(final List<APFeed> feeds) {

            cancelDialog(dialog);

            APFeed _feedJsonObj = FeedUtil.getFeedById(mFeedId);

            // A feed counts as public if its id is non-empty and it is either the timeline's
            // stored selected feed or a public feed known to FeedUtil. Example: feed "A" that is
            // the stored selection counts even when FeedUtil has no copy, which leaves
            // _feedJsonObj null.
            final boolean isPublicFeed = (!StringUtil.isEmpty(mFeedId) && (mFeedId.equals(FeedPersistentUtil.getSelectedFeedId(mTimeLineId)) || (_feedJsonObj != null && _feedJsonObj.isPublic())));

            // Checks run in this order: an event with a public feed; then a known feed, which
            // opens the feed detail; then no stored selection, which opens the picker; and
            // otherwise the primary inbox. On tablets the first case opens the primary inbox
            // without the event id.
            if (!StringUtil.isEmpty(mEventId) && isPublicFeed) {

                final boolean isTablet = OSUtil.isXLargeScreen(mContext) || OSUtil.isLargeScreen(mContext);

                if (isTablet) {
                    // display primary pane
                    PrimaryInboxActivity.launchPrimaryInboxActivityForResult(mContext, mTimeLineId, mFeedIds, null, PrimaryInboxActivity.class);
                } else {
                    // display detailed event
                    EventsInboxActivity.launchActivityForResult(mContext, _feedJsonObj, EventsInboxActivity.class, mTimeLineId);
                }


            } else if (!StringUtil.isEmpty(mFeedId) && _feedJsonObj != null) {

                // launch feed detailed
                FeedDetailedActivity.launchFeedActivityForResult((Activity) mContext, _feedJsonObj, mTimeLineId, FeedDetailedActivity.class);
            } else if (StringUtil.isEmpty(FeedPersistentUtil.getSelectedFeedId(mTimeLineId))) {
                // With no stored feed selection the user picks a feed, and the requested event and
                // feed ids are passed along.
                SelectFeedActivity.launchSelectFeedActivityForResult(mContext, mTimeLineId, SelectFeedActivity.class, mEventId, mFeedId);
            } else {
                PrimaryInboxActivity.launchPrimaryInboxActivityForResult(mContext, mTimeLineId, mFeedIds, mEventId, PrimaryInboxActivity.class);
            }

        }


        @Override
        public void onTaskStart() {
        }

    }

}
