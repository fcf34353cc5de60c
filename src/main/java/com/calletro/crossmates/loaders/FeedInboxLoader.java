/*
 * Shows the entries of one feed as a chat-style list and keeps them in step with the local feed
 * database. syncEntries works out a starting timestamp from the newest stored entry or the feed
 * registration time. It runs CrossmatesEventsLoader from that point and can persist the results.
 * queryFeedsAsync then re-reads the database off the main thread and hands a FeedInboxAdapter
 * built on the new cursor to FeedDetailedListFragment. The adapter picks a layout per entry kind
 * and binds text, images, promotion links and question answers. Answering a question writes new
 * rows and schedules a refresh. The cursor, database handler and refresh timer are shared across
 * these steps, and close() releases them.
 */
package com.calletro.crossmates.loaders;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.crossmates.activities.CrossmatesFullScreenImageActivity;
import com.calletro.crossmates.activities.CrossmatesVideoPlayer;
import com.calletro.crossmates.fragments.FeedDetailedListFragment;
import com.calletro.crossmates.interfaces.CrossmatesNextActivityI;
import com.calletro.crossmates.utils.CrossmatesTextUtil;
import com.calletro.crossmates.utils.CrossmatesUiUtil;
import com.calletro.crossmates.utils.CrossmatesUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.APImageListener;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.model.APFeedEntry.EntryType;
import com.calletro.stars.commons.model.AnswerEntry;
import com.calletro.stars.commons.model.PromotionLink;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.database.APFeedDBHandler;
import com.calletro.util.facebook.listeners.FBAuthoriziationListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.model.FBProfilePic;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.permissions.CrossMatesFBPermissions;
import com.calletro.util.facebooksdk.loader.APUserProfileRequest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The constructor puts a single id into feedIds, and the methods below read element 0 of that list
 * as the feed being shown.
 */
public class FeedInboxLoader {
    /**
     * Resource name of the text view inside each inflated answer row; onAnswerSelected looks up
     * the same name as a literal string.
     */
    public static final String ANSWER_TAG = "feed_question_answer_text";
    /**
     * Appended to a question's id to build the id of its feedback message row, so question "q1"
     * yields "q1feedBack".
     */
    protected static final String ANSWER_FEEDBACK = "feedBack";
    /**
     * Appended to a question's id to build the id of the user's answer message row, so question
     * "q1" yields "q1userAnswer".
     */
    protected static final String USER_ANSWER = "userAnswer";

	public static final String TAG = "CrossmatesFeedInboxLoader";

    protected Context context;
    protected Cursor cursor;
    /**
     * Read once at construction; newView appends "_rtl" to every layout name when it is true.
     */
    protected boolean isRtl = AppData.isRTL();
    protected Fragment fragment;
    /**
     * Starts with exactly one feed id; StringUtil joins it for queries, and element 0 drives
     * lookups, feed ids of new rows and the registration time.
     */
    protected ArrayList<String> feedIds;
    /**
     * Shared handler used by sync and queries and closed in close(); saveUserAnswer and
     * saveFeedback open and close their own handlers instead.
     */
    protected APFeedDBHandler dbHandler;
    protected String timelineId;
    /**
     * Created lazily the first time an answer's feedback arrives and reused afterwards; close()
     * cancels it and clears the field.
     */
    private Timer refreshTimer;

    /**
     * context is the fragment's activity, so the fragment must already be attached. Later code
     * casts context to Activity and to CrossmatesNextActivityI, so the host activity has to be
     * both.
     */
    public FeedInboxLoader(Fragment fragment, String feedId, String timelineId) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.feedIds = new ArrayList<String>();
        this.feedIds.add(feedId);
        this.dbHandler = APFeedDBHandler.init(context);
        this.timelineId = timelineId;
    }

    /**
     * Syncs without inserting the returned entries in this class; the list is then rebuilt from
     * whatever the database holds.
     */
    public void loadEntries() {
        syncEntries(false);
    }

    /**
     * Picks the time to load from, starts the events loader, and on completion or failure
     * re-queries the database so the list is refreshed either way. With persist set, fetched
     * entries are first stored under this timeline and the general update time is recorded.
     */
    public void syncEntries(final boolean persist) {

        AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(Object data) {
                // The loader's data is cast unchecked to a list of feed entries, so it must
                // deliver that type.
                handleEntries((List<APFeedEntry>) data);
            }

            @Override
            public void handleException(Exception e) {
                // On a load failure the list is still rebuilt from the entries already stored.
                queryFeeds(feedIds);
            }

            public void handleEntries(List<APFeedEntry> dataList) {
                // Each entry is tagged with this timelineId before insertion, so later timeline
                // queries can find it.
                if (persist) {
                    for (APFeedEntry entry : dataList) {
                        entry.setTimeline_id(timelineId);
                        dbHandler.insertQuery(entry);
                    }
                    // The recorded update time is the newest stored entry's timestamp, taken in
                    // seconds and turned into milliseconds, or the current time when the table is
                    // empty. A stored 1500 becomes 1500000.
                    Cursor lastCursor = dbHandler.getLastEntry();
                    long timestamp = System.currentTimeMillis();
                    if (lastCursor.getCount() > 0) {
                        Cursor lastFeedCursor = dbHandler.getLastEntry();
                        APFeedEntry lastFeedEntry = APFeedEntry.getFeedEntryFromDBEntry(lastFeedCursor);
                        lastFeedCursor.close();
                        timestamp = lastFeedEntry.getTimestamp() * 1000L;
                    }
                    lastCursor.close();
                    FeedPersistentUtil.setLastUpdateTime("timeline_general_info", timestamp);
                }
                // Runs whether or not anything was persisted, so the adapter always reflects the
                // database after a sync.
                queryFeeds(feedIds);
            }

        };

        // Newest stored entry for this feed, used below as the resume point.
        Cursor dbCursor = dbHandler.getLastEntryQuery(feedIds.get(0));
        Cursor cursor = dbHandler.getAll();

        int timestampDBCursor = dbCursor.getColumnIndex("timestamp");
        long lastMessageRecievedTimestamp;
        // Defaults to now in seconds, so a feed with no stored registration time only fetches from
        // the present on.
        long registeredToFeedTime = System.currentTimeMillis() / 1000;
        if (FeedPersistentUtil.getFeedRegisterdTime(feedIds.get(0)) != null) {
            // The registration time is stored as a string of seconds; Long.valueOf throws
            // NumberFormatException if it is not numeric.
            registeredToFeedTime = Long.valueOf(FeedPersistentUtil.getFeedRegisterdTime(feedIds.get(0)));
            Log.d("eventsLoader", "registeredToFeedTime: " + registeredToFeedTime);
        }

        // Both values are in seconds here, and whichever branch runs, the result is converted to
        // milliseconds. With registration at 100: a newest stored entry at 150 gives 150000, while
        // one at 90, or no stored entry, gives 100000.
        if (dbCursor.getCount() > 0 && dbCursor.getLong(timestampDBCursor) > registeredToFeedTime) {
            // resume from the newest stored entry
            lastMessageRecievedTimestamp = dbCursor.getLong(timestampDBCursor) * 1000L;
        } else {
            // otherwise start from the feed registration time
            lastMessageRecievedTimestamp = registeredToFeedTime * 1000L;
        }

        Log.d("eventsLoader", "dbTimestamp: " + (dbCursor.getCount() > 0 ? dbCursor.getLong(timestampDBCursor) : 0));
        Log.d("eventsLoader", "lastMessageRecievedTimestamp: " + lastMessageRecievedTimestamp);
        // Both cursors are closed before the asynchronous load starts, so none is held while it
        // runs.
        dbCursor.close();
        cursor.close();

        // Results come back through asyncTaskListener above, which ends in queryFeeds.
        new CrossmatesEventsLoader(timelineId, feedIds, lastMessageRecievedTimestamp, asyncTaskListener).load();

    }

    /**
     * Same as queryFeedsAsync with no completion callback.
     */
    public void queryFeeds(ArrayList<String> feedIds) {
        queryFeedsAsync(feedIds, null);
    }

    /**
     * Runs the database query on a background thread and applies the result on the main thread.
     * Ids are joined with commas, so ["a","b"] becomes "a,b". An empty join reads every row;
     * otherwise rows for those feeds from the first registration time on are read and stored in
     * the cursor field.
     */
    public void queryFeedsAsync(ArrayList<String> feedIds, final AsyncTaskListener<Boolean> listener) {

        final String feedIdsString = StringUtil.fromArrayList(feedIds, ",");

        AsyncTask<Void, Void, Cursor> task = new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected Cursor doInBackground(Void... params) {
                return queryCursor(params);
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                applyCursor(cursor);
            }

            protected Cursor queryCursor(Void... params) {
                Cursor cursor = null;
                try {
                    if (StringUtil.isEmpty(feedIdsString)) {
                        cursor = dbHandler.getAll();
                    } else {
                        FeedInboxLoader.this.cursor = dbHandler.getByfeedIdAccordingToTimestamp(feedIdsString, FeedPersistentUtil.getFeedFirstRegisterdTime(feedIdsString));
                        cursor = FeedInboxLoader.this.cursor;
                    }
                } catch (Throwable t) {
                    APLogger.error(TAG, t.getMessage());
                }
                return cursor;
            }

            protected void applyCursor(Cursor cursor) {
                // A null cursor leaves the current list and cursor field untouched.
                if(cursor!=null){
                    FeedInboxLoader.this.cursor = cursor;
                    // fragment must be a FeedDetailedListFragment; a failing cast or an exception
                    // in onDataLoaded or the listener is logged and swallowed.
                    try {
                        ((FeedDetailedListFragment) fragment).onDataLoaded(createAdapter(), FeedInboxLoader.this.cursor.getCount());
                        if (listener != null) {
                            // The listener hears true only after the fragment has received the new
                            // adapter.
                            listener.onTaskComplete(true);
                        }
                    } catch (Throwable t) {
                         APLogger.error(TAG, t.getMessage());
                    }
                }
            }
        };
        // AsyncTask.execute has to be called from the main thread, which is why the delayed
        // refresh posts back to the UI before calling queryFeeds.
        task.execute();
    }

    /**
     * Each call wraps whatever cursor the field currently holds in a fresh adapter.
     */
    public CursorAdapter createAdapter() {
        return new FeedInboxAdapter(context, cursor);
    }

    /**
     * Releases the shared cursor, discards any refresh still scheduled on the timer, and closes
     * the shared database handler.
     */
    public void close() {
        if (cursor != null) {
            cursor.close();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        dbHandler.close();
    }

    /**
     * Each method here decodes an APFeedEntry from the current cursor row, and the entry's
     * user-generated flag and type decide layout, binding and view type.
     */
    public class FeedInboxAdapter extends CursorAdapter {

        public FeedInboxAdapter(Context context, Cursor c) {
            super(context, c);
        }

        /**
         * Together with isEnabled, this makes rows non-selectable as list items; taps are handled
         * only by listeners set on child views.
         */
        public boolean areAllItemsEnabled() {
            return false;
        }

        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Recycled views keep the previous entry's state, so placeholders are reset before
         * binding. User-generated entries always use the message bubble, whatever their type.
         */
        public void bindView(View view, Context context, Cursor cursor) {

            final APFeedEntry entry = APFeedEntry.getFeedEntryFromDBEntry(cursor);
            resetPlaceholders(view);

            APFeed feed = FeedUtil.getFeedById(feedIds.get(0));
            if (entry.isUserGenerated()) {
                bindMessageEntry(FeedInboxLoader.this.context, view, entry, feed);
                return;
            }

            switch (entry.getType()) {
                case message:
                    bindTextBubble(FeedInboxLoader.this.context, view, entry, feed);
                    break;
                // No break here: a video first shows the small play icon and then falls through to
                // the image binding.
                case video:
                    View videoPlay = view.findViewById(OSUtil.getResourceId("feed_inbox_video_small_play_icon"));
                    videoPlay.setVisibility(View.VISIBLE);
                case image:
                    bindMediaEntry(FeedInboxLoader.this.context, view, entry, feed);
                    // Resizes the media views after binding, using the entry's orientation.
                    adjustImageSizes(entry, view);
                    break;
                case question:
                    bindQuestionEntry(FeedInboxLoader.this.context, view, entry, feed);
                    adjustImageSizes(entry, view);
                    break;
                default:
                    break;

            }
        }


        /**
         * Builds the layout name from the entry kind plus an optional "_rtl" suffix, for example
         * "crossmates_feed_entry_incoming_media_rtl" for an image in right-to-left mode. An
         * unknown type returns a null view.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            APFeedEntry entry = APFeedEntry.getFeedEntryFromDBEntry(cursor);

            LayoutInflater inflater = OSUtil.getLayoutInflater(context);
            View view = null;
            String isRtlSuffix = "";
            if (FeedInboxLoader.this.isRtl) {
                isRtlSuffix = "_rtl";
            }
            if (entry.isUserGenerated()) {
                view = inflater.inflate(OSUtil.getLayoutResourceIdentifier("crossmates_feed_entry_user_text_bubble" + isRtlSuffix), null);
                return view;
            }

            switch (entry.getType()) {
                case message:
                    view = inflater.inflate(OSUtil.getLayoutResourceIdentifier("crossmates_feed_entry_incoming_message" + isRtlSuffix), null);
                    break;
                case video:
                case image:
                    view = inflater.inflate(OSUtil.getLayoutResourceIdentifier("crossmates_feed_entry_incoming_media" + isRtlSuffix), null);
                    break;
                case question:
                    view = inflater.inflate(OSUtil.getLayoutResourceIdentifier("crossmates_feed_entry_incoming_question" + isRtlSuffix), null);
                    break;
                default:
                    break;

            }

            return view;

        }

        /**
         * CursorAdapter.getItem moves the shared cursor to the position and returns it, so the
         * entry is decoded from that row.
         */
        public int getItemViewType(int position) {
            Cursor cursor = (Cursor) getItem(position);
            return getEntryViewType(cursor);

        }

        /**
         * An entry without an orientation is sized as landscape; otherwise only the exact value
         * "landscape" counts as landscape.
         */
        private void adjustImageSizes(APFeedEntry entry, View view) {
            if (entry.getImage_orientation() != null) {
                CrossmatesUiUtil.adjustInboxImageViewSizes(context, view, "landscape".equals(entry.getImage_orientation()));
            } else {
                CrossmatesUiUtil.adjustInboxImageViewSizes(context, view, true);
            }
        }
        /**
         * Maps entries to view types 0 to 5 so recycled views are reused only for rows of the same
         * shape. Questions get three types even though newView inflates one layout for them. Other
         * types return -1, which ListView treats as a view type it does not recycle.
         */
        private int getEntryViewType(Cursor cursor) {
            APFeedEntry entry = APFeedEntry.getFeedEntryFromDBEntry(cursor);
            if (entry.isUserGenerated()) {
                return 0;
            }

            switch (entry.getType()) {
                case message:
                    return 1;
                case video:
                case image:
                    return 2;
                case question:
                    // A question with a default image is type 3, an answered one without it is 4,
                    // and an unanswered one without it is 5. getImage() must not be null for
                    // question entries.
                    if (entry.getImage().getDefault_image() != null) {
                        return 3;
                    } else if (entry.getUserAnswer() != null) {
                        return 4;
                    } else {
                        return 5;
                    }
                default:
                    break;

            }
            return -1;
        }

        @Override
        public int getViewTypeCount() {
            return 6;
        }

    }

    /**
     * Every lookup is null-checked because the entry layouts contain different subsets of these
     * views. Texts are cleared, optional views are hidden, and answer rows are removed.
     */
    private void resetPlaceholders(View view) {
        TextView eventTime = (TextView) view.findViewById(OSUtil.getResourceId("eventTime"));

        if (eventTime != null) {
            eventTime.setText("");
        }

        TextView messageText = (TextView) view.findViewById(OSUtil.getResourceId("messageText"));

        if (messageText != null) {
            messageText.setText("");
        }

        View shareStrip = view.findViewById(OSUtil.getResourceId("share_strip"));

        if(shareStrip != null){
            shareStrip.setVisibility(View.GONE);
        }

        ImageView videoPlayMini = (ImageView) view.findViewById(OSUtil.getResourceId("feed_inbox_video_small_play_icon"));
        if (videoPlayMini != null) {
            videoPlayMini.setVisibility(View.GONE);
        }

        ImageView zoomView = (ImageView) view.findViewById(OSUtil.getResourceId("zoom_image"));
        if (zoomView != null) {
            zoomView.setVisibility(View.GONE);
        }

        TextView messagePromotionLink = (TextView) view.findViewById(OSUtil.getResourceId("messagePromotionLink"));
        if (messagePromotionLink != null) {
            messagePromotionLink.setVisibility(View.GONE);
        }

        ViewGroup answersContainer = (ViewGroup) view.findViewById(OSUtil.getResourceId("answers_container"));
        if (answersContainer != null) {
            // Emptying the container matters because bindQuestionEntry adds rows only while there
            // are fewer rows than answers.
            if (answersContainer.getChildCount() > 0) {
                answersContainer.removeAllViews();
            }
        }

    }

    /**
     * Loads the feed's thumbnail into feedImage asynchronously; a feed without an image requests
     * an empty URL.
     */
    private void loadFeedImage(View view, APFeedEntry entry, APFeed feed) {
        final ImageView feedImage = (ImageView) view.findViewById(OSUtil.getResourceId("feedImage"));

        ImageHolder holder = new ImageHolder(feed.getImage() != null ? feed.getImage().getThumb() : "");
        APImageListener listener = new APImageListener() {
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(ImageHolder[] data) {
                showImage(data);
            }

            public void handleException(Exception e) {
            }

            public void onRequestSent(ImageHolder holder) {
            }

            public void showImage(ImageHolder[] holders) {
                // Only one holder is requested, so the first result is the image.
                final Drawable veiwImage = holders[0].getDrawable();
                feedImage.setImageDrawable(veiwImage);
            }
        };

        ImageLoader loader = new ImageLoader(holder, listener);
        loader.loadImages();

    }

    /**
     * True when the time is less than 86,400,000 ms before now; a timestamp in the future gives a
     * negative difference and also counts as recent.
     */
    private boolean isWithinLastDay(long timestamp) {
        long currentTime = System.currentTimeMillis();
        long diffInMillis = currentTime - timestamp;
        return diffInMillis < (24 * 60 * 60 * 1000L); // less than 1 day
    }

    /**
     * Takes milliseconds, so callers multiply entry timestamps in seconds by 1000. Recent times
     * use StringUtil.parseDateTime; older ones use a long date with a short time in the
     * application locale.
     */
    private String formatTimestamp(long timestamp) {
        String formatted;
        if (isWithinLastDay(timestamp)) {
            formatted = StringUtil.parseDateTime(new Date(timestamp), false);
        } else {
            formatted = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, CustomApplication.getApplicationLocale()).format(new Date(timestamp));
        }

        return formatted;
    }

    /**
     * Binds an incoming text entry: feed thumbnail, time, text and an optional promotion link. The
     * entry is stored as the view's tag.
     */
    private void bindTextBubble(Context context, View view, APFeedEntry entry, APFeed feed) {
        view.setTag(entry);
        loadFeedThumbnail(view, entry, feed);

        TextView eventTime = (TextView) view.findViewById(OSUtil.getResourceId("eventTime"));
        CrossmatesTextUtil.setCrossmatesTypeface(eventTime, CrossmatesTextUtil.TextType.REGULAR);
        eventTime.setText(formatTimestamp(entry.getTimestamp() * 1000L));

        TextView messageText = (TextView) view.findViewById(OSUtil.getResourceId("messageText"));
        CrossmatesTextUtil.setCrossmatesTypeface(messageText, CrossmatesTextUtil.TextType.MEDIUM);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(entry.getText());

        bindPromotionLink(view, entry);
    }

    /**
     * Binds an incoming image or video entry. The zoom icon is shown only for images, while video
     * play icons are handled in bindView and bindPreviewImage.
     */
    private void bindMediaEntry(Context context, View view, APFeedEntry entry, APFeed feed) {
        view.setTag(entry);
        loadFeedImage(view, entry, feed);
        TextView eventTime = (TextView) view.findViewById(OSUtil.getResourceId("eventTime"));
        eventTime.setText(formatTimestamp(entry.getTimestamp() * 1000L));
        CrossmatesTextUtil.setCrossmatesTypeface(eventTime, CrossmatesTextUtil.TextType.REGULAR);
        TextView messageText = (TextView) view.findViewById(OSUtil.getResourceId("messageText"));
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(entry.getText());
        CrossmatesTextUtil.setCrossmatesTypeface(messageText, CrossmatesTextUtil.TextType.MEDIUM);
        bindPromotionLink(view, entry);
        ImageView previewImage = (ImageView) view.findViewById(OSUtil.getResourceId("previewImage"));
        previewImage.setVisibility(View.VISIBLE);
        if (entry.getType().equals(EntryType.image)) {
            View zoomIcon = view.findViewById(OSUtil.getResourceId("zoom_image"));
            zoomIcon.setVisibility(View.VISIBLE);
        }
        bindPreviewImage(entry, view, feed);
    }

    /**
     * Binds the user's own message. The avatar comes from the Facebook profile rather than the
     * feed thumbnail, and no promotion link is bound.
     */
    private void bindMessageEntry(Context context, View view, APFeedEntry entry, APFeed feed) {
        view.setTag(entry);
        loadSenderAvatar(view);
        TextView eventTime = (TextView) view.findViewById(OSUtil.getResourceId("eventTime"));
        eventTime.setText(formatTimestamp(entry.getTimestamp() * 1000L));
        TextView messageText = (TextView) view.findViewById(OSUtil.getResourceId("messageText"));
        CrossmatesTextUtil.setCrossmatesTypeface(eventTime, CrossmatesTextUtil.TextType.REGULAR);
        CrossmatesTextUtil.setCrossmatesTypeface(messageText, CrossmatesTextUtil.TextType.MEDIUM);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(entry.getText());
    }

    /**
     * Binds a question: time, text, thumbnail, an optional preview image and promotion link, then
     * one row per answer. Rows are clickable only while the question has no stored user answer.
     */
    private void bindQuestionEntry(Context context, View view, APFeedEntry entry, APFeed feed) {
        view.setTag(entry);

        TextView eventTime = (TextView) view.findViewById(OSUtil.getResourceId("eventTime"));

        eventTime.setText(formatTimestamp(entry.getTimestamp() * 1000L));

        TextView messageText = (TextView) view.findViewById(OSUtil.getResourceId("messageText"));

        messageText.setText(entry.getText());

        CrossmatesTextUtil.setCrossmatesTypeface(messageText, CrossmatesTextUtil.TextType.MEDIUM);
        loadFeedThumbnail(view, entry, feed);

        // The preview and zoom icon appear only when a default image is set; otherwise the preview
        // view is hidden.
        if (!StringUtil.isEmpty(entry.getImage().getDefault_image())) {
            bindPreviewImage(entry, view, feed);
            View zoomIcon = view.findViewById(OSUtil.getResourceId("zoom_image"));
            zoomIcon.setVisibility(View.VISIBLE);
        } else {
            ImageView previewImage = (ImageView) view.findViewById(OSUtil.getResourceId("previewImage"));
            previewImage.setVisibility(View.GONE);
        }

        bindPromotionLink(view, entry);
        AnswerEntry userAnswer = entry.getUserAnswer();
        List<AnswerEntry> answers = entry.getAnswers();
        LayoutInflater inflater = OSUtil.getLayoutInflater(context);

        ViewGroup answersContainer = (ViewGroup) view.findViewById(OSUtil.getResourceId("answers_container"));
        // On large and extra-large screens the answer container is set to the media width, 507dp
        // for landscape and 387dp otherwise, and placed below messageContainer.
        if (entry.getImage_orientation() != null) {
            if (OSUtil.isXLargeScreen(this.context) || OSUtil.isLargeScreen(this.context)) {
                RelativeLayout.LayoutParams lp;
                if ("landscape".equals(entry.getImage_orientation())) {
                    lp = new RelativeLayout.LayoutParams(OSUtil.convertDPToPixels(507), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    lp = new RelativeLayout.LayoutParams(OSUtil.convertDPToPixels(387), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lp.addRule(RelativeLayout.BELOW, OSUtil.getResourceId("messageContainer"));
                answersContainer.setLayoutParams(lp);
                lp.topMargin = OSUtil.convertDPToPixels(10);
            }
        }
        if (answers != null) {
            for (int i = 0; i < answers.size(); i++) {

                AnswerEntry item = answers.get(i);

                // The container was emptied by resetPlaceholders, so each bind adds one row per
                // answer in order. With three answers, rows are added at child index 0, 1 and 2.
                if (answersContainer.getChildCount() < answers.size()) {
                    ViewGroup answerView = (ViewGroup) inflater.inflate(
                            OSUtil.getLayoutResourceIdentifier("crossmates_feed_entry_answer"), answersContainer, false);

                    answersContainer.addView(answerView, answersContainer.getChildCount());
                    TextView answerText = (TextView) answerView.findViewById(OSUtil.getResourceId(ANSWER_TAG));
                    answerText.setText(item.getWording());
                    CrossmatesTextUtil.setCrossmatesTypeface(answerText, CrossmatesTextUtil.TextType.MEDIUM);

                    answerView.setVisibility(View.VISIBLE);

                    // Unanswered questions get enabled rows with a click listener; answered ones
                    // get greyed, disabled rows with no listener.
                    if (userAnswer == null) {
                        enableAnswer(answerText, answerView);
                        // The whole entry view is passed, not the row, because onAnswerSelected
                        // searches it for answers_container to disable every row.
                        AnswerClickListener answerClickListener = new AnswerClickListener(view, item, entry);
                        answerView.setOnClickListener(answerClickListener);
                    } else {
                        disableAnswer(answerText, answerView);
                    }

                }

                if (userAnswer != null) {
                    visitAnswerChildren(answersContainer);
                }
            }
        }
    }

    private void visitAnswerChildren(ViewGroup answersContainer) {
        for (int i = 0; i < answersContainer.getChildCount(); i++) {
        }
    }

    /**
     * Disables the row and recolours its text from colour resources looked up by name.
     */
    private void disableAnswer(TextView answerText, View answerView) {
        answerView.setEnabled(false);
        answerText.setBackgroundColor(context.getResources().getColor(OSUtil.getColorResourceIdentifier("crossmates_disabled_answer")));
        answerText.setTextColor(context.getResources().getColor(OSUtil.getColorResourceIdentifier("faded_black")));
    }

    /**
     * Only re-enables the row; the colours are not reset here.
     */
    private void enableAnswer(TextView answerText, View answerView) {
        answerView.setEnabled(true);
    }

    /**
     * Binds one answer row's click to its question entry and the entry view that holds all answer
     * rows.
     */
    private class AnswerClickListener implements OnClickListener {
        private View answerView;
        private AnswerEntry answer;
        private APFeedEntry entry;

        public AnswerClickListener(View answerView, AnswerEntry answer, APFeedEntry entry) {
            this.answerView = answerView;
            this.answer = answer;
            this.entry = entry;
        }

        @Override
        public void onClick(View v) {
            // Storage and UI updates happen in onAnswerSelected, which also logs its own event; a
            // second analytics event with names is logged here.
            onAnswerSelected(this.answerView, this.answer, this.entry);

            // Analytics event for question answered
            Map<String, String> analyticsPayload = new HashMap<String, String>();
            analyticsPayload.put("cm_question_id", this.entry.getId());
            analyticsPayload.put("cm_question_text", this.entry.getName());
            analyticsPayload.put("answer_text", this.answer.getName());
            AnalyticsAgentUtil.logEvent("Answer Question", analyticsPayload);
        }

    }

    /**
     * Logs the answer, stores it synchronously, then re-queries the list with a callback. The
     * answer rows are disabled right away rather than waiting for the query.
     */
    private void onAnswerSelected(final View view, final AnswerEntry answer, final APFeedEntry entry) {

        Map<String, String> analyticsPayload = new HashMap<String, String>();
        analyticsPayload.put("event_id", entry.getId());
        analyticsPayload.put("answer", answer.getWording());

        AnalyticsAgentUtil.logEvent("Stars - Question Answered", analyticsPayload);

        // Stored before the re-query so the refreshed list already shows the question as answered,
        // plus the user's message row.
        saveUserAnswer(entry, answer);
        AsyncTaskListener answerFeedbackListener = new AsyncTaskListener() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(Object data) {
                handleFeedbackResult((Boolean) data);
            }

            @Override
            public void handleException(Exception e) {

            }

            public void handleFeedbackResult(Boolean result) {
                // Feedback is written only after the first re-query completes, so it shows up in
                // the refresh scheduled three seconds later.
                if (!StringUtil.isEmpty(answer.getFeedback())) {
                    saveFeedback(entry, answer);
                }
                // One timer is reused for all answers, and each answer schedules another one-shot
                // task on it.
                if (refreshTimer == null) {
                    refreshTimer = new Timer();
                }
                refreshTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the query is posted to the
                        // main thread. This cast needs context to be an Activity.
                        Activity activityContext = ((Activity) context);
                        activityContext.runOnUiThread(new Runnable() {
                            public void run() {
                                queryFeeds(feedIds);
                            }
                        });

                    }
                }, 3000);
            }
        };

        queryFeedsAsync(feedIds, answerFeedbackListener);

        // Clears every row's listener and greys it out, so a second answer cannot be chosen before
        // the list refreshes.
        if (entry.getAnswers() != null) {

            ViewGroup answersContainer = (ViewGroup) view.findViewById(OSUtil.getResourceId("answers_container"));
            for (int i = 0; i < answersContainer.getChildCount(); i++) {
                View child = answersContainer.getChildAt(i);
                child.setOnClickListener(null);
                TextView answerText = (TextView) child.findViewById(OSUtil.getResourceId("feed_question_answer_text"));
                CrossmatesTextUtil.setCrossmatesTypeface(answerText, CrossmatesTextUtil.TextType.MEDIUM);
                disableAnswer(answerText, child);

            }

        }

    }

    /**
     * Uses its own database handler, opened and closed here. It marks the question as answered,
     * then inserts a user-generated message row with the answer's wording.
     */
    private void saveUserAnswer(APFeedEntry entry, AnswerEntry answerEntry) {
        APFeedDBHandler dbHandler = APFeedDBHandler.init(context);
        String id = entry.getId();
        Cursor dbCursor = dbHandler.getLastEntryQuery(feedIds.get(0));
        APFeedEntry lastEntry = APFeedEntry.getFeedEntryFromDBEntry(dbCursor);
        dbCursor.close();

        // The update runs before the insert and before the re-query, so the refreshed row carries
        // a user answer and gets view type 4 or 3.
        entry.setUserAnswer(answerEntry);
        dbHandler.update(entry);

        APFeedEntry apFeedEntry = new APFeedEntry();
        apFeedEntry.setId(id + USER_ANSWER);
        apFeedEntry.setFeed_id(feedIds.get(0));
        apFeedEntry.setFeed_ids(feedIds);
        apFeedEntry.setTimeline_id(timelineId);
        entry.setTimeline_id(timelineId);
        apFeedEntry.setType(EntryType.message);
        apFeedEntry.setText(answerEntry.getWording());

        // Timestamps are in seconds. If the last stored entry is ahead of the device clock, say
        // 2000 against 1990, the message gets 2001; otherwise it gets the current time.
        if (lastEntry.getTimestamp() > System.currentTimeMillis() / 1000) {
            apFeedEntry.setTimestamp(lastEntry.getTimestamp() + 1);
        } else {
            apFeedEntry.setTimestamp(System.currentTimeMillis() / 1000);
        }

        apFeedEntry.setUserGenerated(true);

        dbHandler.insertQuery(apFeedEntry);
        dbHandler.close();

    }

    /**
     * Inserts the answer's feedback as an incoming message under the question's character. Its
     * larger offsets, last+3 or now+1 against last+1 or now for the user answer, place it after
     * that answer. With the clock at 1990 and no entry ahead of it, the answer gets 1990 and the
     * feedback 1991.
     */
    private void saveFeedback(APFeedEntry entry, AnswerEntry answerEntry) {

        APFeedDBHandler dbHandler = APFeedDBHandler.init(context);
        String id = entry.getId();
        Cursor dbCursor = dbHandler.getLastEntryQuery(feedIds.get(0));
        APFeedEntry lastEntry = APFeedEntry.getFeedEntryFromDBEntry(dbCursor);
        dbCursor.close();

        APFeedEntry apFeedEntry = new APFeedEntry();
        apFeedEntry.setId(id + ANSWER_FEEDBACK);
        apFeedEntry.setFeed_id(feedIds.get(0));
        apFeedEntry.setFeed_ids(feedIds);
        apFeedEntry.setTimeline_id(timelineId);

        apFeedEntry.setType(EntryType.message);
        apFeedEntry.setText(answerEntry.getFeedback());
        apFeedEntry.setCharacter_id(entry.getCharacter_id());

        if (lastEntry.getTimestamp() > System.currentTimeMillis() / 1000) {
            apFeedEntry.setTimestamp(lastEntry.getTimestamp() + 3);
        } else {
            apFeedEntry.setTimestamp(System.currentTimeMillis() / 1000 + 1);
        }

        apFeedEntry.setUserGenerated(false);

        dbHandler.insertQuery(apFeedEntry);
        dbHandler.close();

    }

    /**
     * Shown only when the link, its URL and its label are all present; otherwise the view stays
     * hidden from resetPlaceholders. The whole label is underlined.
     */
    private void bindPromotionLink(View view, final APFeedEntry entry) {
        PromotionLink promotionLink = entry.getPromotion_link();
        if (promotionLink != null && !StringUtil.isEmpty(promotionLink.getUrl()) && !StringUtil.isEmpty(promotionLink.getLabel())) {
            TextView messagePromotionLink = (TextView) view.findViewById(OSUtil.getResourceId("messagePromotionLink"));
            CrossmatesTextUtil.setCrossmatesTypeface(messagePromotionLink, CrossmatesTextUtil.TextType.REGULAR);

            SpannableString textSpan = new SpannableString(promotionLink.getLabel());
            textSpan.setSpan(new UnderlineSpan(), 0, textSpan.length(), 0);
            messagePromotionLink.setText(textSpan);
            messagePromotionLink.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The URL is read from the entry again when tapped, not captured when bound.
                    OSUtil.launchBrowser(context, entry.getPromotion_link().getUrl());
                }
            });

            messagePromotionLink.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a valid Facebook token the picture loads at once. Otherwise tapping the avatar asks for
     * authorization and loads the picture on success. Errors and cancellation are ignored.
     */
    private void loadSenderAvatar(final View view) {
        final ImageView avatar = (ImageView) view.findViewById(OSUtil.getResourceId("feedImage"));
        final CrossMatesFBPermissions CMPermissions = CrossMatesFBPermissions.getInstance();
        if (FacebookUtil.isTokenValid(CMPermissions)) {
            loadUserPicture(avatar);
        } else {
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FacebookUtil.updateTokenIfNeeded(((Activity) context),
                            APPermissionsType.Crossmates,
                            new FBAuthoriziationListener() {
                                @Override
                                public void onSuccess() {
                                    loadUserPicture(avatar);
                                }

                                @Override
                                public void onError(Exception ex) {}

                                @Override
                                public void onCancel() {}
                            });
                }
            });
        }
    }

    /**
     * Requests the current user's large profile picture, then loads its URL into the given view. A
     * failure of the profile request is only logged at debug level.
     */
    private void loadUserPicture(final ImageView imageView) {
        APUserProfileRequest facebookRequest = new APUserProfileRequest("me/",
                APUserProfileRequest.UserPictureSize.large,
                new AsyncTaskListener() {
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskComplete(Object data) {
                        final FBModel userProfilePicModel = (FBModel) data;
                        showProfilePic(userProfilePicModel);
                    }

                    @Override
                    public void handleException(Exception e) {
                        APLogger.debug(TAG, "failed to load user image : " +
                                        e.getLocalizedMessage()
                        );
                    }

                    public void showProfilePic(FBModel userProfilePicModel) {
                        ImageLoader loader = new ImageLoader(new ImageHolder(((FBProfilePic) userProfilePicModel).getUrl()),
                                new APImageListener() {
                                    public void onTaskStart() {
                                    }

                                    @Override
                                    public void onTaskComplete(ImageHolder[] data) {
                                        showImage(data);
                                    }

                                    public void handleException(Exception e) {
                                    }

                                    public void onRequestSent(ImageHolder holder) {
                                    }

                                    public void showImage(ImageHolder[] holders) {
                                        imageView.setImageDrawable(holders[0].getDrawable());
                                    }
                                }
                        );
                        loader.loadImages();
                    }

                }
        );
        facebookRequest.doQuery();
    }

    /**
     * Loads the feed's thumbnail into feedImage; a null feed or a feed without an image requests
     * an empty URL.
     */
    private void loadFeedThumbnail(View view, APFeedEntry entry, APFeed feed) {
        final ImageView feedImage = (ImageView) view.findViewById(OSUtil.getResourceId("feedImage"));

        ImageHolder holder = new ImageHolder((feed == null || feed.getImage() == null) ? "" : feed.getImage().getThumb());
        APImageListener listener = new APImageListener() {
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(ImageHolder[] data) {
                showImage(data);
            }

            public void handleException(Exception e) {
                Log.d(TAG, "failed to load feed image : " + e.getMessage());
            }

            public void onRequestSent(ImageHolder holder) {
            }

            public void showImage(ImageHolder[] holders) {
                final Drawable veiwImage = holders[0].getDrawable();
                feedImage.setImageDrawable(veiwImage);
            }
        };

        ImageLoader loader = new ImageLoader(holder, listener);
        loader.loadImages();
    }

    /**
     * Sets a placeholder first, using the local variant when that drawable exists (a zero id
     * counts as missing). It then shows and configures the share strip and loads the entry's
     * thumbnail asynchronously.
     */
    private void bindPreviewImage(final APFeedEntry entry, final View view, final APFeed feed) {
        final ImageView previewImage = (ImageView) view.findViewById(OSUtil.getResourceId("previewImage"));

        if (OSUtil.getDrawableResourceIdentifier("local_crossmates_placeholder") != 0) {
            previewImage.setImageResource(OSUtil.getDrawableResourceIdentifier("local_crossmates_placeholder"));
        } else {
            previewImage.setImageResource(OSUtil.getDrawableResourceIdentifier("crossmates_placeholder"));
        }

        final View shareStrip = view.findViewById(OSUtil.getResourceId("share_strip"));
        shareStrip.setVisibility(View.VISIBLE);

        CrossmatesUtil.handleShareStrip(this.context, shareStrip, entry, feed, timelineId);

        // A missing thumbnail URL is passed as an empty string.
        ImageHolder holder = new ImageHolder(entry.getImage().getThumb() != null ? entry.getImage().getThumb() : "");
        APImageListener listener = new APImageListener() {
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(ImageHolder[] data) {
                showImage(data);
            }

            public void handleException(Exception e) {
                APLogger.debug(TAG, "failed to preview image : " + e.getMessage());
            }

            public void onRequestSent(ImageHolder holder) {
            }

            // The play icon and the tap handler are attached only once the thumbnail has loaded.
            public void showImage(ImageHolder[] holders) {
                final Drawable veiwImage = holders[0].getDrawable();
                previewImage.setImageDrawable(veiwImage);

                if (EntryType.video.equals(entry.getType())) {
                    ImageView videoPlay = (ImageView) view.findViewById(OSUtil.getResourceId("feed_inbox_video_small_play_icon"));
                    videoPlay.setVisibility(View.VISIBLE);
                }

                previewImage.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                        // Videos open the player. Images open the full-screen viewer, which is
                        // given the host activity's fourth next activity on large screens and its
                        // next activity otherwise. context must implement CrossmatesNextActivityI.
                        if (EntryType.video.equals(entry.getType())) {
                            CrossmatesVideoPlayer.playVideo(FeedInboxLoader.this.context, entry.getVideo(), feed, entry, timelineId);
                        } else {
                            if (OSUtil.isXLargeScreen(FeedInboxLoader.this.context) || OSUtil.isLargeScreen(FeedInboxLoader.this.context)) {
                                CrossmatesFullScreenImageActivity.launchActivity(FeedInboxLoader.this.context, feed, entry, ((CrossmatesNextActivityI) FeedInboxLoader.this.context).getForthNextActivity(), timelineId);
                            } else {
                                CrossmatesFullScreenImageActivity.launchActivity(FeedInboxLoader.this.context, feed, entry, ((CrossmatesNextActivityI) FeedInboxLoader.this.context).getNextActivity(), timelineId);
                            }
                        }
                    }

                });
            }
        };

        ImageLoader loader = new ImageLoader(holder, listener);
        loader.loadImages();
    }

}
