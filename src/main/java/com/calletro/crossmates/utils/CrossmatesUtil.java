/*
 * Static helpers for the crossmates screens. Opening crossmates loads the timelines when none are
 * stored, then goes to feed selection or to the inbox, depending on whether the timeline has a
 * selected feed. Befriending asks in a dialog and records the replace time. It unfollows the
 * current friend when that friend has a tag, then registers the new feed with the public feeds and
 * ends in FeedDetailedActivity.InboxLaunchListener. Share helpers build a Facebook share or a
 * tweet with a sharing link and log analytics on success. The unread count is kept as a string in
 * AppData.
 */
package com.calletro.crossmates.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.crossmates.activities.FeedDetailedActivity;
import com.calletro.crossmates.activities.PrimaryInboxActivity;
import com.calletro.crossmates.activities.SelectFeedActivity;
import com.calletro.stars.commons.loader.TimelinesLoader;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TwitterUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.share.model.FBShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Crossmates actions shared by the screens: opening crossmates, making a feed the user's friend
 * (befriend), recommending it on Facebook, sharing an entry and counting unread entries.
 */
public class CrossmatesUtil {

    private static final String TAG = CrossmatesUtil.class.getSimpleName();

    /**
     * Opens crossmates for the timeline, or the first crossmates timeline when timelineId is null:
     * selectFeedActivity while the user follows no feed there, else inboxActivity. Timelines are
     * loaded first when none are stored.
     */
    public static void launchCrossmates(final Context context, final Class<?> selectFeedActivity, final Class<?> inboxActivity,
                                        final String timelineId) {
        // A null list and an empty list both lead to loading; stored timelines skip the network.
        List<APTimeline> timelines = FeedUtil.getTimelinesData();
        if (timelines != null && !timelines.isEmpty()) {
            openCrossmates(context, selectFeedActivity, inboxActivity, timelineId);
            return;
        }
        // The loader is asynchronous, so crossmates opens only when onTaskComplete fires; on
        // failure the error is logged and nothing opens.
        new TimelinesLoader(AppData.getProperty("crossDomainAccountsId"), new AsyncTaskListener<List<APTimeline>>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(List<APTimeline> result) {
                // The result is stored through FeedUtil.setTimelines before a screen is chosen.
                FeedUtil.setTimelines(new ArrayList<APTimeline>(result));
                openCrossmates(context, selectFeedActivity, inboxActivity, timelineId);
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "crossmates not opened, timelines failed: " + e.getMessage());
            }
        }).doQuery();
    }

    /**
     * Same as launchCrossmates with the default screens, using only the stored timelines.
     */
    public static void launchCrossmatesWithoutLoading(Context context, String timelineId) {
        // Unlike launchCrossmates, this loads nothing and works only with what FeedUtil already
        // holds.
        openCrossmates(context, SelectFeedActivity.class, PrimaryInboxActivity.class, timelineId);
    }

    private static void openCrossmates(Context context, Class<?> selectFeedActivity, Class<?> inboxActivity, String timelineId) {
        String id = timelineId;
        // A null timelineId falls back to the first crossmates timeline; when there is none, a
        // warning is logged and nothing opens.
        if (id == null) {
            APTimeline first = FeedUtil.getCrossmatesFirstTimeLine();
            if (first == null) {
                APLogger.warn(TAG, "no crossmates timeline to open");
                return;
            }
            id = first.getId();
        }
        // An empty selected feed id sends the user to feed selection; any other value opens the
        // inbox.
        if (StringUtil.isEmpty(FeedPersistentUtil.getSelectedFeedId(id))) {
            SelectFeedActivity.launchSelectFeedActivity(context, id, selectFeedActivity);
        } else {
            PrimaryInboxActivity.launchPrimaryInboxActivity(context, id, inboxActivity);
        }
    }

    /**
     * Asks whether feed should replace the current friend of the timeline. On yes the current
     * friend is unfollowed, feed is registered with the public feeds and its inbox opens; context
     * must be an Activity implementing CrossmatesNextActivityI.
     */
    public static void showBefriendAlert(final Context context, final APFeed feed, final String timelineId) {
        // A null current friend is shown as an empty string in the message, not as "null".
        String currentFriend = FeedPersistentUtil.getSelectedFeedName(timelineId);
        new AlertDialog.Builder(context)
                .setTitle(StringUtil.getTextFromKey("befriend_alert_title"))
                .setMessage(String.format(StringUtil.getTextFromKey("befriend_alert_message"),
                        currentFriend != null ? currentFriend : "", feed.getName()))
                .setPositiveButton(StringUtil.getTextFromKey("befriend"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the befriend button acts; the cancel button has no listener and
                        // just closes the dialog.
                        replaceFriend(context, feed, timelineId);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void replaceFriend(Context context, APFeed feed, String timelineId) {
        // This listener is handed down to registerOnNarratorFeed, directly or through
        // UnfollowFeedListener, and receives the final outcome.
        FeedDetailedActivity.InboxLaunchListener inboxLaunchListener = new FeedDetailedActivity.InboxLaunchListener(context, feed, timelineId);
        String friendTag = FeedPersistentUtil.getSelectedFeedTag(timelineId);
        // The replace time is recorded before the unfollow starts, so it is kept even if the
        // unfollow fails.
        FeedPersistentUtil.updateLastTimeFeedReplaced(timelineId, System.currentTimeMillis());
        // When the current friend has a tag, registration waits until the unfollow completes;
        // without a tag, it runs at once.
        if (friendTag != null) {
            FeedPersistentUtil.unfollowFeed(friendTag, new UnfollowFeedListener(context, feed, timelineId, inboxLaunchListener));
        } else {
            registerOnNarratorFeed(context, new ArrayList<APFeed>(FeedUtil.getPublicFeedsData(timelineId)), feed, timelineId,
                    inboxLaunchListener);
        }
    }

    /**
     * Makes feed the user's friend in the timeline and registers the public feeds with it,
     * recording when each was registered and adding their push tags to the device; then tells the
     * listener (true).
     */
    public static void registerOnNarratorFeed(Context context, ArrayList<APFeed> publicFeeds, APFeed feed, String timelineId,
                                              AsyncTaskListener listener) {
        // Runs synchronously: onTaskStart and then onTaskComplete(TRUE) are called before the
        // method returns, and no failure callback is made.
        listener.onTaskStart();
        // The registration time is in seconds, unlike the replace time in replaceFriend, which is
        // in milliseconds; every feed registered in this call gets the same value.
        long now = System.currentTimeMillis() / 1000;
        FeedPersistentUtil.setSelectedFeed(timelineId, feed);
        FeedPersistentUtil.setFeedRegisterdTime(feed.getId(), now);
        FeedPersistentUtil.sendPushTag(feed.getTag(), true);
        for (APFeed publicFeed : publicFeeds) {
            FeedPersistentUtil.setFeedRegisterdTime(publicFeed.getId(), now);
            FeedPersistentUtil.sendPushTag(publicFeed.getTag(), true);
        }
        // The public feeds are stored as the timeline's registered narrators after all their push
        // tags are sent.
        FeedPersistentUtil.setRegisteredNarrators(timelineId, publicFeeds);

        Map<String, String> params = new HashMap<String, String>();
        params.put("Character Name", feed.getName());
        params.put("Character Id", feed.getId());
        // The befriend event records the new friend's name and id on every registration.
        AnalyticsAgentUtil.logEvent("Stars - Befriend", params);

        listener.onTaskComplete(Boolean.TRUE);
    }

    /**
     * Once the old friend is unfollowed, registers the new one with the timeline's public feeds
     * and passes the result on to the next listener.
     */
    public static class UnfollowFeedListener implements AsyncTaskListener<Boolean> {

        /**
         * Kept so that registration can run later, when the unfollow reports back.
         */
        private final Context context;
        private final APFeed feed;
        private final String timelineId;
        private final AsyncTaskListener nextListener;

        public UnfollowFeedListener(Context context, APFeed feed, String timelineId, AsyncTaskListener nextListener) {
            this.context = context;
            this.feed = feed;
            this.timelineId = timelineId;
            this.nextListener = nextListener;
        }

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(Boolean result) {
            // The unfollow result is not checked, so even false goes on to registration; the
            // public feeds are read now, at completion time.
            registerOnNarratorFeed(context, new ArrayList<APFeed>(FeedUtil.getPublicFeedsData(timelineId)), feed, timelineId,
                    nextListener);
        }

        @Override
        public void handleException(Exception e) {
            // An unfollow error skips registration and goes straight to the next listener, so the
            // new feed is not selected.
            nextListener.handleException(e);
        }
    }

    /**
     * Recommends the feed on Facebook with the given text and a link to it. progressView, when
     * given, shows until the share ends; a published share is logged with the screen name.
     */
    public static void postFacebookShare(Activity activity, final View progressView, String text, final APFeed feed,
                                         String timelineId, final String screenName) {
        // A null feed returns before the progress view is shown, so there is nothing to hide.
        if (feed == null) {
            APLogger.warn(TAG, "no feed to recommend");
            return;
        }
        setVisible(progressView, true);
        // Without an image, the share has no picture.
        String picture = feed.getImage() != null ? feed.getImage().getDefault_image() : null;
        // The entry id is null here, while handleShareStrip passes the entry's id.
        FBShare share = new FBShare(feed.getName(), text, FeedUtil.createSharingLink(feed.getId(), null, timelineId), picture);
        FacebookUtil.share(activity, share, APPermissionsType.Crossmates, new FBActionListener() {
            @Override
            public void onSuccess(FBModel fbModel) {
                // Success, error and cancel each hide the progress view; only success is logged.
                setVisible(progressView, false);
                Map<String, String> params = new HashMap<String, String>();
                params.put("screen_name", screenName);
                params.put("Character Name", feed.getName());
                params.put("Character Id", feed.getId());
                AnalyticsAgentUtil.logEvent("Stars - Recommend", params);
            }

            @Override
            public void onError(Exception e) {
                setVisible(progressView, false);
                APLogger.error(TAG, "recommend failed: " + e.getMessage());
            }

            @Override
            public void onCancel() {
                setVisible(progressView, false);
            }
        });
    }

    /**
     * Wires the share strip of an entry: "share_fb" shares it on Facebook, "share_twitter" tweets
     * it and "share_general" opens the system chooser (with the entry's image when it has one).
     * Buttons missing from the strip are skipped; context must be an Activity.
     */
    public static void handleShareStrip(final Context context, View shareStrip, final APFeedEntry entry, final APFeed feed,
                                        final String timelineId) {
        // Without a strip, nothing is wired.
        if (shareStrip == null) {
            return;
        }
        // The link and the text are built once, when the strip is wired, not on each click; an
        // entry without text falls back to the feed's name.
        final String link = FeedUtil.createSharingLink(feed.getId(), entry.getId(), timelineId);
        final String text = !StringUtil.isEmpty(entry.getText()) ? entry.getText() : feed.getName();

        View facebookButton = shareStrip.findViewById(OSUtil.getResourceId("share_fb"));
        // Each button is looked up by resource name and skipped when absent.
        if (facebookButton != null) {
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share picture is the entry's image, not the feed's.
                    String picture = entry.getImage() != null ? entry.getImage().getDefault_image() : null;
                    FacebookUtil.share((Activity) context, new FBShare(feed.getName(), text, link, picture), APPermissionsType.Crossmates,
                            new FBActionListener() {
                                @Override
                                public void onSuccess(FBModel fbModel) {
                                    logShare("Facebook", entry, feed);
                                }

                                @Override
                                public void onError(Exception e) {
                                    APLogger.error(TAG, "entry share failed: " + e.getMessage());
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            });
        }

        View twitterButton = shareStrip.findViewById(OSUtil.getResourceId("share_twitter"));
        if (twitterButton != null) {
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tweet carries no image, and only a successful tweet is logged.
                    TwitterUtil.tweet((Activity) context, text, link, null, new TwitterUtil.TweetListener() {
                        @Override
                        public void onSuccess() {
                            logShare("Twitter", entry, feed);
                        }

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
        }

        View generalButton = shareStrip.findViewById(OSUtil.getResourceId("share_general"));
        if (generalButton != null) {
            generalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, text);
                    intent.putExtra(Intent.EXTRA_TEXT, link);
                    // Logged on tap, before the user completes or cancels anything in the chooser.
                    logShare("General", entry, feed);
                    // With an image, FeedUtil.attachImage takes the intent and this branch does
                    // not start the chooser itself; without one, a plain-text chooser opens here.
                    if (entry.getImage() != null && entry.getImage().getDefault_image() != null) {
                        intent.setType("image/*");
                        FeedUtil.attachImage(context, entry, intent);
                    } else {
                        intent.setType("text/plain");
                        context.startActivity(Intent.createChooser(intent, "Send"));
                    }
                }
            });
        }
    }

    /**
     * Shared by the Facebook, Twitter and general buttons, which differ only in the network name.
     */
    private static void logShare(String network, APFeedEntry entry, APFeed feed) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Network", network);
        params.put("message_id", entry.getId());
        params.put("Character Id", feed.getId());
        AnalyticsAgentUtil.logEvent("Stars - Share", params);
    }

    /**
     * Adds count to the number of unread crossmates entries kept in AppData.
     */
    public static void addUnreadMsgs(int count) {
        String current = AppData.getProperty(FeedUtil.UNREAD_MSGS);
        // An empty stored value counts as 0, and a non-numeric one makes parseInt throw
        // NumberFormatException. For example, a stored "3" plus a count of 2 stores "5".
        int unread = StringUtil.isEmpty(current) ? 0 : Integer.parseInt(current);
        AppData.setProperty(FeedUtil.UNREAD_MSGS, String.valueOf(unread + count));
    }

    public static void resetUnreadMsgs() {
        // Stores "0", which addUnreadMsgs reads back as zero.
        AppData.setProperty(FeedUtil.UNREAD_MSGS, "0");
    }

    /**
     * Null views are ignored, so callers may pass no progress view.
     */
    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
