/*
 * load resets the shared rows, posts and pending counter, then starts three sources. Each source
 * adds holders to rows and calls done exactly once, whether it is skipped, succeeds or fails
 * through Answer. The last call to done sorts the rows, inserts the fixed top rows and hands rows
 * and posts to the listener. The static builders turn each kind of item into an ImageHolder whose
 * string extensions carry what a row needs. createEntryHolder is also called from
 * FeedItemActivity.
 */
package com.calletro.feed.fragments;

import android.app.Activity;
import android.text.TextUtils;

import com.calletro.feed.questions.QuestionsLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.stars.commons.loader.AvailableFeedsLoader;
import com.calletro.stars.commons.loader.LatestEntriesListLoader;
import com.calletro.stars.commons.model.APEpisode;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.model.APInlineQuestion;
import com.calletro.stars.commons.model.APStarsBanner;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.APLogger;
import com.calletro.util.DateUtil;
import com.calletro.util.FacebookUtil;
import com.calletro.util.TwitterUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBMediaType;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.model.FBPost;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.permissions.BasicFBPermissions;
import com.calletro.util.twitter.loader.TwitterSearchAsyncTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import twitter4j.MediaEntity;
import twitter4j.Status;

/**
 * Loads what the combined feed of a timeline's episode shows and makes its rows: the entries of
 * the timeline's feeds since the episode started (stars), the tweets of the episode's hashtags
 * (when the user is connected to Twitter) and the posts of its Facebook page (when connected to
 * Facebook). Rows are newest first, under the connect row and the timeline's inline banner.
 */
public class CombinedFeedController {

    private static final String TAG = CombinedFeedController.class.getSimpleName();

    /**
     * Told the rows and the Facebook posts (the rows' POST_POSITION) once every source answered.
     */
    public interface Listener {
        /**
         * posts keeps the order its rows were numbered in, so a row's POST_POSITION indexes into
         * it.
         */
        void onFeedLoaded(List<ImageHolder> holders, List<FBPost> posts);
    }

    private final Activity activity;
    private final String timelineId;
    private final APEpisode episode;
    private final QuestionsLoader questionsLoader = new QuestionsLoader();

    /**
     * Shared by the three sources' callbacks and replaced on every load.
     */
    private List<ImageHolder> rows;
    private List<FBPost> posts;
    /**
     * Number of sources still to answer. load sets it to 3, and done counts it down and only
     * finishes at zero.
     */
    private int pending;

    public CombinedFeedController(Activity activity, String timelineId, APEpisode episode) {
        this.activity = activity;
        this.timelineId = timelineId;
        this.episode = episode;
    }

    public QuestionsLoader getQuestionsLoader() {
        return questionsLoader;
    }

    /**
     * Loads the three sources; a source that fails adds no rows.
     */
    public void load(final Listener listener) {
        rows = new ArrayList<ImageHolder>();
        posts = new ArrayList<FBPost>();
        // The count must be set before any source starts, because a skipped source calls done
        // synchronously.
        pending = 3;
        loadEntries(listener);
        loadTweets(listener);
        loadPosts(listener);
    }

    private void loadEntries(final Listener listener) {
        // Without an episode there is no start time to filter by, so the source counts as done at
        // once.
        if (episode == null) {
            done(listener);
            return;
        }
        new AvailableFeedsLoader(timelineId, new Answer<List<APFeed>>(listener) {
            @Override
            public void onTaskComplete(final List<APFeed> feeds) {
                // Feeds are indexed by id so that each entry's character_id finds its author. An
                // entry with no matching feed gets a blank picture and no actor name.
                final Map<String, APFeed> feedsById = new HashMap<String, APFeed>();
                for (APFeed feed : feeds) {
                    feedsById.put(feed.getId(), feed);
                }
                // Only entries since the episode's start are requested. starts_at is in seconds,
                // and multiplying by 1000 gives milliseconds, so 60 becomes 60000.
                new LatestEntriesListLoader(timelineId, new ArrayList<String>(feedsById.keySet()), episode.getStarts_at() * 1000,
                        new Answer<List<APFeedEntry>>(listener) {
                            @Override
                            public void onTaskComplete(List<APFeedEntry> entries) {
                                for (APFeedEntry entry : entries) {
                                    rows.add(createEntryHolder(entry, feedsById.get(entry.getCharacter_id())));
                                }
                                // done runs only after the second query, so this source counts
                                // once even though it chains two loaders. A failure in either
                                // loader counts it instead.
                                done(listener);
                            }
                        }).doQuery();
            }
        }).doQuery();
    }

    private void loadTweets(final Listener listener) {
        // Tweets need hashtags and a Twitter session; otherwise the source counts as done without
        // a search.
        if (episode == null || episode.getHashtags() == null || episode.getHashtags().isEmpty() || !TwitterUtil.isAuthenticated()) {
            done(listener);
            return;
        }
        List<String> tags = new ArrayList<String>();
        for (String hashtag : episode.getHashtags()) {
            // Each tag gets a leading # if it lacks one, and the tags are joined with OR. For
            // example, show and #live give the query "#show OR #live".
            tags.add(hashtag.startsWith("#") ? hashtag : "#" + hashtag);
        }
        new TwitterSearchAsyncTask(TextUtils.join(" OR ", tags), new Answer<List<Status>>(listener) {
            @Override
            public void onTaskComplete(List<Status> tweets) {
                for (Status tweet : tweets) {
                    rows.add(createTweetHolder(tweet));
                }
                done(listener);
            }
        }).execute();
    }

    private void loadPosts(final Listener listener) {
        // Posts need a Facebook page and a valid token for the basic permissions.
        if (episode == null || episode.getFacebook_page() == null || !FacebookUtil.isTokenValid(BasicFBPermissions.getInstance())) {
            done(listener);
            return;
        }
        FacebookUtil.getFeedPosts(activity, APPermissionsType.Basic, episode.getFacebook_page(), new Answer<FBModel>(listener) {
            @Override
            public void onTaskComplete(FBModel feed) {
                posts.addAll(FBPost.listFromGraph(feed));
                // load emptied posts, so the index i is the post's position in the list the
                // listener receives.
                for (int i = 0; i < posts.size(); i++) {
                    rows.add(createPostHolder(posts.get(i), i));
                }
                done(listener);
            }
        });
    }

    private void done(Listener listener) {
        // Every call but the last only counts down, so rows are finished once all three sources
        // have answered, in any order.
        if (--pending > 0) {
            return;
        }
        // Comparing b before a sorts newest first. A row without a time counts as 0 and goes last:
        // times 5000, none and 9000 end up as 9000, 5000, none.
        Collections.sort(rows, new Comparator<ImageHolder>() {
            @Override
            public int compare(ImageHolder a, ImageHolder b) {
                return Long.compare(time(b), time(a));
            }
        });
        // The connect row is added after sorting so it always sits first, and the inline banner,
        // when there is one, sits second.
        ImageHolder connect = new ImageHolder("");
        connect.setExtension("feed_entry_type", "FEED_TYPE_CONNECT");
        rows.add(0, connect);
        APStarsBanner banner = FeedUtil.getInlineBanner(timelineId);
        if (banner != null) {
            rows.add(1, createBannerHolder(banner));
        }
        listener.onFeedLoaded(rows, posts);
    }

    private static long time(ImageHolder holder) {
        String time = holder.getExtension("CREATION_TIME");
        // Times are milliseconds stored as strings; a post whose date failed to parse has none.
        return time != null ? Long.parseLong(time) : 0;
    }

    /**
     * The row of a stars entry of a feed (the feed gives the author's name and picture).
     */
    public static ImageHolder createEntryHolder(APFeedEntry entry, APFeed feed) {
        // The holder's image url is the feed's thumbnail, or empty when the feed or its image is
        // missing, as when FeedItemActivity passes no feed.
        ImageHolder holder = new ImageHolder(feed != null && feed.getImage() != null ? feed.getImage().getThumb() : "");
        // An entry without a type is treated as a message row.
        holder.setExtension("feed_entry_type", entry.getType() != null ? entry.getType().name() : APFeedEntry.EntryType.message.name());
        holder.setExtension("feed_entry_id", entry.getId());
        holder.setExtension("feed_entry_json", new Gson().toJson(entry));
        holder.setExtension("MESSAGE", entry.getText());
        holder.setExtension("ACTOR_NAME", feed != null ? feed.getName() : null);
        // The entry timestamp is in seconds. Multiplying by 1000 puts it on the same millisecond
        // scale as tweets and posts for sorting.
        holder.setExtension("CREATION_TIME", String.valueOf(entry.getTimestamp() * 1000));
        if (entry.getImage() != null && entry.getImage().getThumb() != null) {
            holder.setExtension("FEED_ENTRY_IMAGE_THUMB", entry.getImage().getThumb());
        }
        holder.setExtension("FEED_ENTRY_VIDEO", entry.getVideo());
        APInlineQuestion question = entry.getWidgets_question();
        if (question != null) {
            holder.setExtension("INLINE_QUESTION_ID", question.getId());
            holder.setExtension("INLINE_QUESTION_URL", question.getUrl());
            holder.setExtension("IS_POLL", String.valueOf(question.isPoll()));
            holder.setExtension("FEED_ENTRY_AUDIO", question.getAudio());
            if (question.getEnds_at() != null) {
                holder.setExtension("FEED_WIDGET_QUESTION_ENDS_AT", String.valueOf(question.getEnds_at()));
                // Seconds left are clamped at 0. With ends_at 1000 and the clock at 900 seconds it
                // is 100; at 1200 seconds it is 0.
                holder.setExtension("FEED_WIDGET_QUESTION_DURATION_LEFT_IN_SEC",
                        String.valueOf(Math.max(0, question.getEnds_at() - System.currentTimeMillis() / 1000)));
            }
            // Score and total duration are stored only as a pair, when both are set.
            if (question.getMax_score() != null && question.getDuration() != null) {
                holder.setExtension("FEED_WIDGET_QUESTION_MAX_SCORE", String.valueOf(question.getMax_score()));
                holder.setExtension("FEED_WIDGET_TOTAL_DURATION", String.valueOf(question.getDuration()));
            }
        }
        return holder;
    }

    private static ImageHolder createTweetHolder(Status tweet) {
        ImageHolder holder = new ImageHolder(tweet.getUser().getProfileImageURLHttps());
        holder.setExtension("feed_entry_type", "FEED_TYPE_TWEET");
        holder.setExtension("feed_entry_id", String.valueOf(tweet.getId()));
        holder.setExtension("MESSAGE", tweet.getText());
        holder.setExtension("ACTOR_NAME", tweet.getUser().getName());
        holder.setExtension("CREATION_TIME", String.valueOf(tweet.getCreatedAt().getTime()));
        holder.setExtension("retweet_count", String.valueOf(tweet.getRetweetCount()));
        MediaEntity[] media = tweet.getMediaEntities();
        // Only the first media entity of a tweet becomes its thumbnail.
        if (media != null && media.length > 0) {
            holder.setExtension("FEED_ENTRY_IMAGE_THUMB", media[0].getMediaURLHttps());
        }
        return holder;
    }

    private static ImageHolder createPostHolder(FBPost post, int position) {
        ImageHolder holder = new ImageHolder(post.getUserPicture());
        holder.setExtension("feed_entry_type", "FEED_TYPE_POST");
        holder.setExtension("POST_ID", post.getId());
        holder.setExtension("POST_POSITION", String.valueOf(position));
        holder.setExtension("MESSAGE", post.getMessage());
        holder.setExtension("ACTOR_NAME", post.getUserName());
        // An unparsable post date only logs an error. The row stays, without a time, and sorts
        // last.
        try {
            holder.setExtension("CREATION_TIME", String.valueOf(DateUtil.internetDF.parse(post.getCreatedTime()).getTime()));
        } catch (Exception e) {
            APLogger.error(TAG, "bad time of post " + post.getId());
        }
        // The comment count is the size of the comments list the post carries, or 0 when it has
        // none.
        holder.setExtension("COMMENT_COUNT", String.valueOf(post.getComments() != null ? post.getComments().size() : 0));
        holder.setExtension("LIKE_COUNT", String.valueOf(post.getLikeNumber()));
        holder.setExtension("USER_LIKES", String.valueOf(post.isUserLike()));
        if (post.getType() != null) {
            holder.setExtension("FB_OBJECT_TYPE", post.getType().name());
            holder.setExtension("FEED_FB_MEDIA", post.getObject_id());
            if (FBMediaType.photo.equals(post.getType())) {
                holder.setExtension("FEED_ENTRY_IMAGE_THUMB", post.getPostPicture());
            } else if (FBMediaType.video.equals(post.getType()) || FBMediaType.link.equals(post.getType())) {
                // Videos carry their source and links their link url under the same key. Photos
                // get a thumbnail instead, and other types get neither.
                holder.setExtension("MEDIA_SRC", FBMediaType.video.equals(post.getType()) ? post.getSource() : post.getLimk());
            }
        }
        if (post.getPostAttachments() != null) {
            holder.setExtension("FEED_ENTRY_IMAGE_THUMB_WIDTH", String.valueOf(post.getPostAttachments().getImageWidth()));
            holder.setExtension("FEED_ENTRY_IMAGE_THUMB_HEIGHT", String.valueOf(post.getPostAttachments().getImageHeight()));
        }
        return holder;
    }

    /**
     * An ad banner row carries its ad unit; a broadcaster banner row its image and, as its entry,
     * the link it opens.
     */
    private static ImageHolder createBannerHolder(APStarsBanner banner) {
        boolean ad = APStarsBanner.BannerType.ad.equals(banner.getKind());
        // For an ad, the holder's url is the ad unit id rather than an image.
        ImageHolder holder = new ImageHolder(ad ? banner.getAd_unit_id() : banner.getImage_url());
        holder.setExtension("feed_entry_type", ad ? "banner" : "broadcasterBanner");
        holder.setExtension("FEED_BANNER_KIND", banner.getKind() != null ? banner.getKind().name() : null);
        if (!ad) {
            // A broadcaster banner gets the JSON shape of a link entry: both its thumb and default
            // images are the banner image, and its link url is the banner's link.
            JsonObject entry = new JsonObject();
            entry.addProperty("type", APFeedEntry.EntryType.link.name());
            JsonObject image = new JsonObject();
            image.addProperty("thumb_image", banner.getImage_url());
            image.addProperty("default_image", banner.getImage_url());
            entry.add("image", image);
            JsonObject link = new JsonObject();
            link.addProperty("url", banner.getLink());
            entry.add("link", link);
            holder.setExtension("feed_entry_json", entry.toString());
        }
        return holder;
    }

    /**
     * A source's answer: a failure adds nothing and counts the source as done.
     */
    private abstract class Answer<T> implements AsyncTaskListener<T> {
        /**
         * Each source keeps the listener it was started with, so done can finally deliver to it.
         */
        private final Listener listener;

        Answer(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onTaskStart() {
        }

        @Override
        public void handleException(Exception e) {
            APLogger.error(TAG, "a feed source failed: " + e.getMessage());
            // A failed source still counts down. Without this, pending would never reach zero and
            // the listener would never be told.
            done(listener);
        }
    }
}
