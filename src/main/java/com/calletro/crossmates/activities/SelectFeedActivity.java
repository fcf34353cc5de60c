/*
 * Shows the feeds of one timeline as selectable characters and lets the user open, befriend or
 * recommend them. On each resume, loadTimelines fetches timelines through TimelinesLoader, stores
 * them in FeedUtil if none are stored yet, and then calls loadFeeds. CrossmatesFeedsProvider
 * reports back to onTaskComplete, and populateFeeds renders the list. If the layout has a
 * GridView, a FeedSelectAdapter fills it; if not, renderFeedHolders inflates and wires each item
 * by hand into feedContainer. The timelineId field comes from the launching intent and is read by
 * every click handler, and a child returning CHARACTER_SELECTED closes this screen.
 */
package com.calletro.crossmates.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calletro.activities.base.APBaseActivity;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.crossmates.adapters.FeedSelectAdapter;
import com.calletro.crossmates.interfaces.CrossmatesNextActivityI;
import com.calletro.crossmates.loaders.CrossmatesFeedsProvider;
import com.calletro.crossmates.utils.CrossmatesTextUtil;
import com.calletro.crossmates.utils.CrossmatesUiUtil;
import com.calletro.crossmates.utils.CrossmatesUtil;
import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.stars.commons.loader.TimelinesLoader;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.AppData;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.listeners.FBAuthoriziationListener;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.ui.HorizontalListView;
import com.calletro.util.ui.ImageHolderBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFeedActivity extends APBaseActivity implements CrossmatesNextActivityI, AsyncTaskListener {
    /**
     * The launchers put the timeline id under this key only when it is non-empty, but they always
     * put it under "timelineId", and that second key is the one onCreate and onNewIntent read.
     */
    public static final String  TIMELINE_ID         = "timeline_id";

    private static String       feedIdExtra         = "feed_id";
    private static String       eventIdExtra        = "event_id";

    public static final String  TAG                     = "SelectFeedActivity";

    /**
     * Result codes compared against resultCode in onActivityResult: CHARACTER_SELECTED finishes
     * this screen, and CHARACTER_NOT_SELECTED or any other value leaves it open.
     */
    public static final int     CHARACTER_SELECTED     = 1;
    public static final int     CHARACTER_NOT_SELECTED = 2;

    private String              timelineId;
    ViewGroup                   adContainer;
    /**
     * These views are looked up only when the layout has no select_feed_grid, so they stay null
     * whenever the grid path is used.
     */
    ViewGroup feedContainer;
    GridView feedGrid;
    HorizontalListView horizontalList;
    HorizontalScrollView horizontalScroll;

    @Override
    public void onTaskComplete(Object result) {
        // Unchecked cast: the provider must deliver a List of APFeed, otherwise a
        // ClassCastException is thrown here.
        List<APFeed> feeds = (List<APFeed>) result;
        populateFeeds(feeds);

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is chosen by AppData.isRTL(), and the RTL layout gets bold white title text
        // further down.
        if (AppData.isRTL()) {
            setContentView(OSUtil.getLayoutResourceIdentifier("crossmates_select_feed_layout_rtl"));
        } else {
            setContentView(OSUtil.getLayoutResourceIdentifier("crossmates_select_feed_layout"));
        }


        // Passes true only for large or extra-large screens.
        OSUtil.setActivityOrientation(this, OSUtil.isXLargeScreen(this) || OSUtil.isLargeScreen(this));

        timelineId = getIntent().getStringExtra("timelineId");
        // Must come after setContentView so that select_feed_container can be resolved, and it
        // depends on timelineId having just been read.
        CrossmatesUiUtil.setSelectCharacterView(findViewById(OSUtil.getResourceId("select_feed_container")), this, timelineId);
        TextView title = (TextView) findViewById(OSUtil.getResourceId("select_feed_title"));
        TextView subTitle = (TextView) findViewById(OSUtil.getResourceId("select_feed_subtitle"));

        if(AppData.isRTL()) {
            CrossmatesTextUtil.setCrossmatesTypeface(title, CrossmatesTextUtil.TextType.BOLD);
            CrossmatesTextUtil.setCrossmatesTypeface(subTitle, CrossmatesTextUtil.TextType.BOLD);
            title.setTextColor(getResources().getColor(android.R.color.white));
            subTitle.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            CrossmatesTextUtil.setCrossmatesTypeface(title, CrossmatesTextUtil.TextType.LIGHT);
            CrossmatesTextUtil.setCrossmatesTypeface(subTitle, CrossmatesTextUtil.TextType.REGULAR);
        }

        this.adContainer = (ViewGroup) findViewById(OSUtil.getResourceId("ad"));

        // The banner configuration fills the ad container directly from onCreate, so it must run
        // after the container lookup.
        APDynamicConfiguration.getBannerConfiguration().populateCrossmatesBanners(this,adContainer);

        // Whether the layout has this grid decides the render path for the whole activity, because
        // populateFeeds branches on feedGrid being null.
        feedGrid = (GridView) findViewById(OSUtil.getResourceId("select_feed_grid"));
        if(feedGrid == null){
            feedContainer = (ViewGroup) findViewById(OSUtil.getResourceId("select_feed_scroll"));
            horizontalScroll = (HorizontalScrollView) findViewById(OSUtil.getResourceId("select_feed_horizontal_scroll"));
            horizontalScroll = (HorizontalScrollView) findViewById(OSUtil.getResourceId("select_feed_horizontal_scroll"));
            horizontalList = (HorizontalListView) findViewById(OSUtil.getResourceId("select_feed_horizontal_listview"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here on every resume means that coming back from a child screen redraws the
        // items against the currently persisted selected feed, for example with the recommend
        // style moved to a newly befriended character.
        loadTimelines();
    }

    @Override
    public void onStart() {
        super.onStart();
        Map<String, String> map = new HashMap<>();
        map.put("screen_name", "Character Select Screen");
        AnalyticsAgentUtil.logEvent("Screen View", map);
        // Logged from onStart, so the screen view is counted each time the activity becomes
        // visible again, not just on creation.
        FeedUtil.sendMAUEvent(this);
    }

    /**
     * The launchers use FLAG_ACTIVITY_REORDER_TO_FRONT, so a relaunch can reach an existing
     * instance here instead of onCreate. The feeds are reloaded for that case, for the timeline
     * the relaunch names.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the relaunch extras rather
        // than the first launch's.
        setIntent(intent);
        timelineId = intent.getStringExtra("timelineId");
        CrossmatesUiUtil.setSelectCharacterView(findViewById(OSUtil.getResourceId("select_feed_container")), this, timelineId);
        loadFeeds();
    }

    @Override
    public void handleException(Exception e) {

    }

    /**
     * Converts the feeds to image holders first, because both the adapter and the manual renderer
     * work on holders rather than on APFeed objects.
     */
    public void populateFeeds(List<APFeed> feeds){

        ArrayList<ImageLoader.ImageHolder> feedsHolders;
        feedsHolders = ImageHolderBuilder.getFeedsHolders(feeds);

        if(feedGrid != null){
            FeedSelectAdapter feedAdapter = new FeedSelectAdapter(this, feedsHolders, new ImageBaseAdapter.Mapper("select_feed_single_item", OSUtil.getResourceId("feed_image")),timelineId);
            feedGrid.setAdapter(feedAdapter);

            // The grid path hides the progress bar only if it exists, whereas renderFeedHolders
            // hides it without a null check.
            ProgressBar progressBar = (ProgressBar) findViewById(OSUtil.getResourceId("progressBar"));
            if(progressBar != null)
                progressBar.setVisibility(View.GONE);

        }else{
            renderFeedHolders(feedsHolders);
        }
    }

    @Override
    public void onTaskStart() {

    }

    public void loadTimelines() {
        // The listener is anonymous, so handleTimelines is reachable only from its own
        // onTaskComplete.
        TimelinesLoader timelinesLoader = new TimelinesLoader(AppData.getProperty("crossDomainAccountsId"), new AsyncTaskListener() {
            @Override
            public void onTaskComplete(Object result) {
              List<APTimeline> timelines = (List<APTimeline>) result;
              handleTimelines(timelines);
            }

            @Override
            public void onTaskStart() {

            }

            @Override
            public void handleException(Exception e) {

            }

            public void handleTimelines(List<APTimeline> timelines) {
                // Requires the loader to return an ArrayList; any other List implementation would
                // throw at this cast.
                ArrayList<APTimeline> timelinesData = (ArrayList<APTimeline>) timelines;

                // Only the first non-empty result is kept, so later reloads never replace timeline
                // data that is already stored.
                if (FeedUtil.getTimelinesData() == null || FeedUtil.getTimelinesData().isEmpty()) {
                    FeedUtil.setTimelines(timelinesData);
                }

                // Feeds are requested only after the timeline data has been stored, which ties
                // feed loading to each completed timeline load.
                loadFeeds();

                // The used flag is set before the property check, so the first visit consumes it
                // either way: if isUsingCrossmatesTutorial is not "true" on that visit, the
                // tutorial is never launched from here later even after the property changes.
                if (!FeedPersistentUtil.didUsedCrossmates()) {
                    FeedPersistentUtil.setUsedCrossmates();
                    if ("true".equals(AppData.getProperty("isUsingCrossmatesTutorial"))) {
                        CrossmatesTutorialActivity.launchTutorial(SelectFeedActivity.this);
                    }
                }

            }
        });
        timelinesLoader.doQuery();
    }

    public void loadFeeds(){
        // This activity is passed both as the context and as the AsyncTaskListener whose
        // onTaskComplete receives the feed list.
        CrossmatesFeedsProvider crossmatesFeedsProvider = new CrossmatesFeedsProvider(this,timelineId,false,this);
        crossmatesFeedsProvider.load();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode and not requestCode, so any child activity that returns 1
        // finishes this screen.
        switch (resultCode) {
            case CHARACTER_NOT_SELECTED:
                break;
            case CHARACTER_SELECTED:
                finish();
                break;
            default:
                break;
            }
    }

    private void renderFeedHolders(ArrayList<ImageLoader.ImageHolder> feedHolders){
        // Clearing first keeps repeated loads, one per resume or relaunch, from stacking duplicate
        // items.
        feedContainer.removeAllViews();
        for (final ImageLoader.ImageHolder holder : feedHolders) {
            // Inflated with attachToRoot false so that the layout params come from feedContainer
            // while the view is added explicitly after its click listener is set.
            final View itemView = OSUtil.getLayoutInflater(this).inflate(
                    OSUtil.getLayoutResourceIdentifier("select_feed_single_item"), feedContainer, false);

            // The image arrives asynchronously, and loadFeedImage sets it on this item's
            // feed_image view when it does.
            loadFeedImage(itemView, holder);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedDetailedActivity.launchFeedActivityForResult(SelectFeedActivity.this,
                            FeedUtil.createFeedFromHolder(holder),timelineId,getThirdNextActivity());
                }
            });

            feedContainer.addView(itemView);
            TextView feedName = (TextView)itemView.findViewById(OSUtil.getResourceId("feed_name"));
            CrossmatesTextUtil.setCrossmatesTypeface(feedName, CrossmatesTextUtil.TextType.REGULAR);

            TextView befriendText = (TextView) itemView.findViewById(OSUtil.getResourceId("befriend_btn"));
            CrossmatesTextUtil.setCrossmatesTypeface(befriendText, CrossmatesTextUtil.TextType.REGULAR);

            // Looked up on the activity rather than on itemView, so it finds the first
            // recommend_btn anywhere in the hierarchy, and the same view is returned on each pass
            // of the loop.
            TextView  recommendText = (TextView) findViewById(OSUtil.getResourceId("recommend_btn"));
            if(recommendText != null)
                CrossmatesTextUtil.setCrossmatesTypeface(recommendText, CrossmatesTextUtil.TextType.REGULAR);

            ImageView feedImage = (ImageView) itemView.findViewById(OSUtil.getResourceId("feed_image"));
            ImageView friendIndicator = (ImageView) itemView.findViewById(OSUtil.getResourceId("friend_indicator"));
            ImageView infoImage = (ImageView) itemView.findViewById(OSUtil.getResourceId("info_image"));
            View befriendContainer = itemView.findViewById(OSUtil.getResourceId("befriend_container"));
            ImageView befriendIcon = (ImageView)itemView.findViewById(OSUtil.getResourceId("befriend_icon"));

            feedName.setText(holder.getTitle());

            // An item counts as selected when its image id equals the persisted selected feed id
            // for this timeline; only that item gets the recommend styling and the friend
            // indicator.
            if (holder.getImageId().equals(FeedPersistentUtil.getSelectedFeedId(timelineId))) {
                befriendContainer.setBackgroundDrawable(getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("recommend_btn_s_tablet_selector")));
                befriendText.setText(StringUtil.getTextFromKey("recommend"));
                friendIndicator.setVisibility(View.VISIBLE);
                befriendIcon.setImageResource(OSUtil.getDrawableResourceIdentifier("recommend_icon_s"));
            }

            befriendContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For an item that is not selected, the befriend alert is shown. For the
                    // selected item, the Facebook token is refreshed for the Crossmates
                    // permissions before the recommend post is made.
                    if (!holder.getImageId().equals(FeedPersistentUtil.getSelectedFeedId(timelineId))) {
                        CrossmatesUtil.showBefriendAlert(SelectFeedActivity.this, FeedUtil.createFeedFromHolder(holder),timelineId);
                    } else {
                        FacebookUtil.updateTokenIfNeeded(SelectFeedActivity.this, APPermissionsType.Crossmates, new FBAuthoriziationListener() {
                            @Override
                            public void onSuccess() {
                                // The dialog is shown and dismissed around the postFacebookShare
                                // call inside this one callback.
                                ProgressDialog progressDialog = ProgressDialog.show(SelectFeedActivity.this, getString(OSUtil.getStringResourceIdentifier("crossmates_loading")), getString(OSUtil.getStringResourceIdentifier("crossmates_please_wait")));
                                ProgressBar progressBar = (ProgressBar) findViewById(OSUtil.getResourceId("progressBar"));
                                // The feed is fetched by the persisted selected id, which in this
                                // branch equals the tapped holder's id.
                                CrossmatesUtil.postFacebookShare(SelectFeedActivity.this, progressBar, StringUtil.getTextFromKey("recommend_my_friend_text"), FeedUtil.getFeedById(FeedPersistentUtil.getSelectedFeedId(timelineId)),timelineId,"Select Character Screen");
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onError(Exception exception) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            });

            infoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedDetailedActivity.launchFeedActivityForResult(SelectFeedActivity.this,
                            FeedUtil.createFeedFromHolder(holder),timelineId,getThirdNextActivity());
                }
            });


            // Returning true consumes every touch event on the image, so the tap behaviour lives
            // entirely in this listener rather than in a click listener.
            feedImage.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;

                            if (view.getDrawable() != null) {
                                // Tints the drawable with a translucent black overlay while it is
                                // pressed; the drawable is checked because the image may not have
                                // loaded yet.
                                view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                view.invalidate();
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            Map<String, String> map = new HashMap<>(2);
                            map.put("Character Name",holder.getTitle());
                            map.put("Character Id",holder.getImageId());
                            AnalyticsAgentUtil.logEvent("Stars - Character Button Clicked", map);

                            // Tapping the selected character goes straight to the primary inbox,
                            // while any other character opens its detail screen for a result that
                            // onActivityResult checks.
                            if (holder.getImageId().equals(FeedPersistentUtil.getSelectedFeedId(timelineId))) {
                                PrimaryInboxActivity.launchPrimaryInboxActivity(SelectFeedActivity.this,timelineId,getNextActivity());
                            } else {
                                FeedDetailedActivity.launchFeedActivityForResult(SelectFeedActivity.this,
                                        FeedUtil.createFeedFromHolder(holder),timelineId,getThirdNextActivity());
                            }
                        }
                        // falls through to clear the pressed tint
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;

                            if (view.getDrawable() != null) {
                                view.getDrawable().clearColorFilter();
                                view.invalidate();
                            }
                            break;
                        }
                    }

                    return true;
                }
            });
        }
        // Runs once after all items are built, and on an empty list as well, so the spinner
        // disappears even when no feeds are rendered.
        findViewById(OSUtil.getResourceId("progressBar")).setVisibility(View.GONE);
    }

    private void loadFeedImage(final View itemView,ImageLoader.ImageHolder holder){
        ImageLoader imageLoader = new ImageLoader(holder,new ImageLoader.APImageListener() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(ImageLoader.ImageHolder[] result) {
                ImageLoader.ImageHolder[] imageHolders = result;
                setLoadedImage(imageHolders);
            }

            public void setLoadedImage(ImageLoader.ImageHolder[] result) {
                ImageView feedImage = (ImageView) itemView.findViewById(OSUtil.getResourceId("feed_image"));
                // Only the first loaded holder is used, because each loader here is built from a
                // single holder.
                feedImage.setImageDrawable(result[0].getDrawable());
            }

            @Override
            public void handleException(Exception e) {

            }

            @Override
            public void onRequestSent(ImageLoader.ImageHolder imageHolder) {

            }
        });
        imageLoader.loadImages();
    }

    public void launchCrossmates(View view) {
        // Takes a View so that it can serve as a layout click handler, and it passes this activity
        // class and the primary inbox as the targets.
        CrossmatesUtil.launchCrossmates(this,getForthNextActivity(), getNextActivity(), null);
    }

    public static void launchSelectFeedActivity(Context context, String timelineId) {
        launchSelectFeedActivity(context, timelineId, SelectFeedActivity.class);
    }

    public static void launchSelectFeedActivity(Context context, String timelineId, Class activityClass) {
        launchSelectFeedActivity(context, timelineId, activityClass, null, null);
    }

    public static void launchSelectFeedActivity(Context context, String timelineId, Class activityClass, String eventId,
                                                String feedId) {
        // The timeline id always goes under "timelineId", even when it is null, which is the key
        // this activity reads. The event and feed ids are added only when non-empty.
        Intent intent = new Intent(context, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("timelineId", timelineId);
        if(!StringUtil.isEmpty(timelineId)) {
            intent.putExtra(TIMELINE_ID, timelineId);
        }
        if(!StringUtil.isEmpty(eventId))
            intent.putExtra(eventIdExtra, eventId);
        if(!StringUtil.isEmpty(feedId))
            intent.putExtra(feedIdExtra, feedId);

        context.startActivity(intent);
    }

    public static void launchSelectFeedActivityForResult(Context context, String timelineId, Class activityClass, String eventId,
                                                String feedId) {
        // Builds the same extras as launchSelectFeedActivity, but the context must be an Activity
        // because the cast below throws for any other Context.
        Intent intent = new Intent(context, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("timelineId", timelineId);
        if(!StringUtil.isEmpty(timelineId)) {
            intent.putExtra(TIMELINE_ID, timelineId);
        }
        if(!StringUtil.isEmpty(eventId))
            intent.putExtra(eventIdExtra, eventId);
        if(!StringUtil.isEmpty(feedId))
            intent.putExtra(feedIdExtra, feedId);

        ((Activity) context).startActivityForResult(intent, 337);
    }
    /**
     * These navigation targets satisfy CrossmatesNextActivityI. The item handlers use
     * getNextActivity and getThirdNextActivity, and launchCrossmates also uses
     * getForthNextActivity.
     */
    @Override
    public Class getNextActivity() {
        return PrimaryInboxActivity.class;
    }

    @Override
    public Class getSecondaryNextActivity() {
        return EventsInboxActivity.class;
    }

    @Override
    public Class getThirdNextActivity() {
        return FeedDetailedActivity.class;
    }

    @Override
    public Class getForthNextActivity() {
        return SelectFeedActivity.class;
    }
}
