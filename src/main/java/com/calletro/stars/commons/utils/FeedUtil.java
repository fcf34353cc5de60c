/*
 * Static helpers that store feed, timeline and customization data as JSON strings in AppData
 * properties, read them back, and order feed lists for display. Each timeline's feeds are written
 * under "feeds" plus the timeline id. They are also appended to a combined list under "feeds"
 * alone, which getFeedsData("") and the one-argument getFeedById read. Timelines are kept as one
 * stored list, and the timeline, banner and timezone lookups all scan it. Sorting first stamps
 * each feed with its newest entry time from the feed database, then orders the feeds. Other
 * helpers limit a device-usage request to once a day, build share links and attach cached images
 * to share intents.
 */
package com.calletro.stars.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.calletro.identityservice.AISUtil;
import com.calletro.identityservice.DeviceLastUsedRequest;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APModel;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.model.APFeedCustomization;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.model.APStarsBanner;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.model.EntryImage;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.FileDownloader;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.database.APFeedDBHandler;
import com.calletro.util.serialization.SerializationUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedUtil {

    public static final String WELCOME_SUFFIX = "welcome";

    public static final int FEED_SELECTED = 1;

    public static final int FEED_NOT_SELECTED = 2;

    public static final int CHALLENGE_WELCOME_CLOSED = 8;
    public static final int VIDEO_ENDED_RESULT_CODE = 9;


    public static final String TAG = "FeedUtil";

    public static final int SHARE_GENERAL_REQUEST_CODE = 7;
    /**
     * Key prefixes for AppData properties. Ids and suffixes are joined with no separator, so
     * timeline "t1" with suffix "x" gives the key "customizationt1x".
     */
    public static final String CUSTOMIZATION = "customization";
    public static final String FEEDS = "feeds";
    public static final String TIMELINES = "timelines";
    public static final String UNREAD_MSGS = "unread_msgs";

    public static void setFeedsCustomizationData(APFeedCustomization customizationData, String timelineId) {
        setFeedsCustomizationData(customizationData, timelineId, "");
    }

    /**
     * An empty suffix gives the same key as the two-argument overload. Each call replaces the
     * stored JSON for that key.
     */
    public static void setFeedsCustomizationData(APFeedCustomization customizationData, String timelineId, String sufix) {
        String contentString = SerializationUtils.toJson(customizationData);
        AppData.setProperty(CUSTOMIZATION + timelineId + sufix, contentString);
    }

    public static APFeedCustomization getFeedsCustomizationData(String timelineId) {
        return getFeedsCustomizationData(timelineId, "");
    }

    /**
     * Reads the same key that setFeedsCustomizationData builds, so the timeline id and suffix must
     * match the ones used when it was stored.
     */
    public static APFeedCustomization getFeedsCustomizationData(String timelineId, String sufix) {
        String contentString = AppData.getProperty(CUSTOMIZATION + timelineId + sufix);
        return SerializationUtils.fromJson(contentString, APFeedCustomization.class);
    }

    /**
     * Replaces the per-timeline list but only appends to the combined list. Calling this twice for
     * the same timeline adds its feeds to the combined list twice, and feeds dropped from a
     * timeline stay in the combined list.
     */
    public static void setFeedsData(String timelineId, List<APFeed> feedsData) {
        String contentString = SerializationUtils.toJson(feedsData);
        AppData.setProperty(FEEDS + timelineId, contentString);

        // The first write seeds the combined list with this timeline's JSON. Later writes reload
        // it through getFeedsData(""), whose key "feeds" + "" is exactly FEEDS.
        if (StringUtil.isEmpty(AppData.getProperty(FEEDS))) {
            AppData.setProperty(FEEDS, contentString);

        } else {
            List<APFeed> current = getFeedsData("");
            current.addAll(feedsData);
            AppData.setProperty(FEEDS, SerializationUtils.toJson(current));
        }
    }

    /**
     * An empty timeline id reads the combined list. When nothing has been stored for the key, an
     * empty list is returned.
     */
    public static List<APFeed> getFeedsData(String timelineId) {

        List<APFeed> feeds = new ArrayList<>();

        Type typeList = new TypeToken<List<APFeed>>() {
        }.getType();
        String contentString = AppData.getProperty(FEEDS + timelineId);
        if (contentString != null) {
            feeds = SerializationUtils.fromJson(contentString, typeList);
        }
        return feeds;
    }

    /**
     * Searches the combined list across all timelines and returns the first feed whose id matches,
     * or null. A feed with a null id would throw here, unlike the two-argument overload, which
     * calls equals on the argument instead.
     */
    public static APFeed getFeedById(String feedId) {
        List<APFeed> feeds = getFeedsData("");
        for (APFeed feed : feeds) {
            if (feed.getId().equals(feedId)) {
                return feed;
            }
        }
        return null;
    }


    /**
     * An empty or null feedId returns null without reading storage.
     */
    public static APFeed getFeedById(String timelineId, String feedId) {
        if (!StringUtil.isEmpty(feedId)) {
            List<APFeed> feeds = getFeedsData(timelineId);
            for (APFeed feed : feeds) {
                if (feedId.equals(feed.getId())) {
                    return feed;
                }
            }
        }
        return null;
    }

    /**
     * Complement of getPublicFeedsData. Narrator feeds count as public, so they are excluded here
     * even when not public.
     */
    public static List<APFeed> getNoPublicFeedsData(String timelineId) {

        List<APFeed> feeds = new ArrayList<>();
        List<APFeed> feedsData = new ArrayList<>();

        Type typeList = new TypeToken<List<APFeed>>() {
        }.getType();
        String contentString = AppData.getProperty(FEEDS + timelineId);
        if (contentString != null) {
            feedsData = SerializationUtils.fromJson(contentString, typeList);
        }

        for (APFeed feed : feedsData) {
            if (!feed.isPublic() && !feed.isNarrator()) {
                feeds.add(feed);
            }
        }

        return feeds;
    }

    /**
     * The stored selected feed id comes first, then every public or narrator feed id. If the
     * selected feed is itself public, its id appears twice.
     */
    public static ArrayList<String> getFollowingfeedIdsWithPublicFeeds(String timelineId) {

        ArrayList<String> feedswithPublic = new ArrayList<>();

        String following = FeedPersistentUtil.getSelectedFeedId(timelineId);
        feedswithPublic.add(following);

        List<APFeed> pubilcFeedsData = getPublicFeedsData(timelineId);
        for (APFeed feed : pubilcFeedsData) {
            feedswithPublic.add(feed.getId());
        }
        return feedswithPublic;
    }


    /**
     * A feed is kept when it is public or a narrator, so the two lists together hold every stored
     * feed of the timeline.
     */
    public static List<APFeed> getPublicFeedsData(String timelineId) {
        List<APFeed> feeds = new ArrayList<>();

        List<APFeed> feedsData = new ArrayList<>();

        Type typeList = new TypeToken<List<APFeed>>() {
        }.getType();
        String contentString = AppData.getProperty(FEEDS + timelineId);
        if (contentString != null) {
            feedsData = SerializationUtils.fromJson(contentString, typeList);
        }

        for (APFeed feed : feedsData) {
            if (feed.isPublic() || feed.isNarrator()) {
                feeds.add(feed);
            }
        }

        return feeds;
    }

    /**
     * Times are in seconds. The request is due once at least 86400 seconds have passed since the
     * stored send time. Example: last sent at 1000 and now 87400 gives 87400 - 86400 = 1000 >=
     * 1000, so it is true; at 87399 it is false.
     */
    private static boolean shouldSendMAUEvent() {
        long nowSeconds = System.currentTimeMillis() / 1000;
        long nowMinusTwentyFourHours = nowSeconds - (24 * 3600);
        boolean result = nowMinusTwentyFourHours >= FeedPersistentUtil.getLastMAUTime();
        APLogger.debug("MAURequest", "shouldSendMAUEvent result is " + result);
        return result;
    }

    public static void sendMAUEvent(Context context) {
        sendMAUEvent(context, false);
    }


    /**
     * forceSend is only passed into the request; the 24-hour check above still decides whether
     * anything is sent.
     */
    public static void sendMAUEvent(Context context, boolean forceSend) {
        if (shouldSendMAUEvent()) {

            DeviceLastUsedRequest request = new DeviceLastUsedRequest(AISUtil.getUUID(context), System.currentTimeMillis() / 1000, forceSend,
                    new AsyncTaskListener() {
                        @Override
                        public void onTaskStart() {

                        }

                        @Override
                        public void onTaskComplete(Object result) {
                            // The stored send time is updated only on completion, so a request
                            // that ends in handleException leaves it unchanged and the next call
                            // tries again.
                            logCompletion((Boolean) result);
                        }

                        @Override
                        public void handleException(Exception ex) {
                            Log.d("MAURequest", "MAURequest task failed  " + ex.getMessage());
                        }

                        void logCompletion(Boolean result) {
                            APLogger.debug("MAURequest", "MAURequest task completed with result = " + result);
                            FeedPersistentUtil.setMAUEventSentTime();
                        }
                    });
            request.execute2();
        }
    }

    /**
     * The holder must carry a numeric "last_message_recieved" extension, or Long.valueOf throws. A
     * missing "is_public" parses as false. "feed_image" is decoded from JSON into an EntryImage.
     */
    public static APFeed createFeedFromHolder(ImageLoader.ImageHolder h) {
        APFeed feedRepresented = new APFeed();
        feedRepresented.setId(h.getImageId());
        feedRepresented.setName(h.getTitle());
        feedRepresented.setLastMessageRecievedTimeStamp(Long.valueOf(h.getExtension("last_message_recieved")));
        feedRepresented.setDescription(h.getExtension("description"));
        feedRepresented.setPublic(Boolean.parseBoolean(h
                .getExtension("is_public")));
        feedRepresented.setWelcome_text(h.getExtension("welcome_text"));
        feedRepresented.setTag(h.getExtension("feed_tag"));
        feedRepresented.setImage(SerializationUtils.fromJson(h.getExtension("feed_image"), EntryImage.class));
        return feedRepresented;
    }

    /**
     * Converts each holder to a feed, then hands off to the APFeed sort. That sort overwrites the
     * timestamps read from the holders with values from the database. showPublicFeeds does not
     * affect the result.
     */
    public static ArrayList<APFeed> sortData(Context context, List<ImageLoader.ImageHolder> imageHolderList, final String timelineId, boolean showPublicFeeds) {

        ArrayList<APFeed> feedList = new ArrayList<>();
        for (ImageLoader.ImageHolder h : imageHolderList) {

            feedList.add(createFeedFromHolder(h));
        }

        return sortData(context, timelineId, feedList);
    }

    /**
     * The passed list is sorted in place and then cast to ArrayList for the return value, so it
     * must already be an ArrayList.
     */
    public static ArrayList<ImageLoader.ImageHolder> sortData(Context context, final String timelineId, List<ImageLoader.ImageHolder> imageHolderList) {
        ArrayList<ImageLoader.ImageHolder> listItems = new ArrayList<>();
        APFeedDBHandler dbHandler = APFeedDBHandler.init(context);
        for (final ImageLoader.ImageHolder h : imageHolderList) {
            Cursor cursor = dbHandler.getLastEntryQuery(h.getImageId());
            int dateColumn = cursor.getColumnIndex("timestamp");
            // A feed with no entries gets timestamp 0, so it sorts last within its group.
            long time_msec = (cursor.getCount() > 0) ? cursor.getLong(dateColumn) : 0;
            h.setExtension("last_message_recieved", String.valueOf(time_msec));
            cursor.close();
        }
        dbHandler.close();
        // Order: the selected feed first, then public feeds, then the rest, each group newest
        // first. Example: selected a(5), public b(10), public c(20), private d(30) sorts to a, c,
        // b, d. The selected id is read again on every comparison. When none matches, only the
        // public/private split and recency apply.
        Collections.sort(imageHolderList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                ImageLoader.ImageHolder item1 = (ImageLoader.ImageHolder) lhs;
                ImageLoader.ImageHolder item2 = (ImageLoader.ImageHolder) rhs;
                if (item1.getImageId().equals(FeedPersistentUtil.getSelectedFeedId(timelineId))) {
                    if (item2.getImageId().equals(FeedPersistentUtil.getSelectedFeedId(timelineId))) {

                        return Long.valueOf(item2.getExtension("last_message_recieved")).compareTo(Long.valueOf(item1.getExtension("last_message_recieved")));
                    } else {
                        return -1;
                    }
                } else {
                    if (item2.getImageId().equals(FeedPersistentUtil.getSelectedFeedId(timelineId))) {
                        return 1;
                    } else {
                        // A missing "is_public" extension parses as false, so such holders fall
                        // into the private group.
                        if (Boolean.parseBoolean(item1.getExtension("is_public"))) {
                            if (Boolean.parseBoolean(item2.getExtension("is_public"))) {

                                return Long.valueOf(item2.getExtension("last_message_recieved")).compareTo(Long.valueOf(item1.getExtension("last_message_recieved")));
                            } else {
                                return -1;
                            }
                        } else {

                            return Boolean.parseBoolean(item2.getExtension("is_public")) ? 1 : Long.valueOf(item2.getExtension("last_message_recieved")).compareTo(Long.valueOf(item1.getExtension("last_message_recieved")));
                        }
                    }
                }
            }
        });

        listItems = (ArrayList<ImageLoader.ImageHolder>) imageHolderList;
        dbHandler.close();
        return listItems;
    }

    /**
     * Same stamping and ordering as the ImageHolder overload, but read from APFeed fields. The
     * caller's list is sorted in place and returned as the same object.
     */
    public static ArrayList<APFeed> sortData(Context context, final String timelineId, ArrayList<APFeed> listItems) {
        ArrayList<APFeed> items = new ArrayList<>();
        APFeedDBHandler dbHandler = APFeedDBHandler.init(context);
        for (final APFeed item : listItems) {
            Cursor cursor = dbHandler.getLastEntryQuery(item.getId());
            int dateColumn = cursor.getColumnIndex("timestamp");
            long time_msec = (cursor.getCount() > 0) ? cursor.getLong(dateColumn) : 0;
            item.setLastMessageRecievedTimeStamp(time_msec);
            cursor.close();
        }
        dbHandler.close();
        Collections.sort(listItems, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                APFeed item1 = (APFeed) lhs;
                APFeed item2 = (APFeed) rhs;
                if (item1.getId().equals(FeedPersistentUtil.getSelectedFeedId(timelineId))) {
                    if (item2.getId().equals(FeedPersistentUtil.getSelectedFeedId(timelineId))) {
                        return Long.valueOf(item2.getLastMessageRecievedTimeStamp()).compareTo(item1.getLastMessageRecievedTimeStamp());
                    } else {
                        return -1;
                    }
                } else {
                    if (item2.getId().equals(FeedPersistentUtil.getSelectedFeedId(timelineId))) {
                        return 1;
                    } else {
                        if (item1.isPublic()) {
                            if (item2.isPublic()) {
                                return Long.valueOf(item2.getLastMessageRecievedTimeStamp()).compareTo(item1.getLastMessageRecievedTimeStamp());
                            } else {
                                return -1;
                            }
                        } else {

                            return item2.isPublic() ? 1 : Long.valueOf(item2.getLastMessageRecievedTimeStamp()).compareTo(item1.getLastMessageRecievedTimeStamp());
                        }
                    }
                }
            }
        });

        items = listItems;
        return items;
    }

    /**
     * Replaces the whole stored timeline list; nothing is merged with what was there.
     */
    public static void setTimelines(ArrayList<APTimeline> timelines) {

        String contentString = SerializationUtils.toJson(timelines);
        AppData.setProperty(TIMELINES, contentString);
    }

    /**
     * Returns an empty list when no timelines have been stored. Every timeline lookup below scans
     * this freshly decoded list.
     */
    public static List<APTimeline> getTimelinesData() {
        List<APTimeline> timelines = new ArrayList<>();

        Type typeList = new TypeToken<List<APTimeline>>() {
        }.getType();
        String contentString = AppData.getProperty(TIMELINES);
        if (contentString != null) {
            timelines = SerializationUtils.fromJson(contentString, typeList);
        }
        return timelines;
    }

    public static List<String> getCrossmatesLiveTimelinesIds() {
        List<String> timelineIds = new ArrayList<>();
        List<APTimeline> timelines = getTimelinesData();
        for (APTimeline timeline : timelines) {
            if (APTimeline.TimelineType.crossmates.equals(timeline.getType())) {
                timelineIds.add(timeline.getId());
            }
        }
        return timelineIds;
    }

    public static List<String> getFeedLiveTimelines() {
        List<String> timelineIds = new ArrayList<>();
        List<APTimeline> timelines = getTimelinesData();
        for (APTimeline timeline : timelines) {
            if (APTimeline.TimelineType.feed.equals(timeline.getType())) {
                timelineIds.add(timeline.getId());
            }
        }
        return timelineIds;
    }

    /**
     * Picks the zone whose offset in seconds is closest to the phone's current offset. Example:
     * phone +3600 with zones A=0, B=7200, C=3000 gives differences 3600, 3600 and 600, so C is
     * chosen. Returns null for an unknown timeline or an empty zone map.
     */
    public static String getTimezoneId(String timelineId) {

        APLogger.debug(TAG, "getTimezoneId: timeline = " + timelineId);
        APTimeline timeline = getTimeline(timelineId);
        if (timeline == null) {
            return null;
        }
        HashMap<String, Integer> zones = timeline.getZones();

        long phoneTimezoneOffsetInSeconds = DateUtil.getTimezoneOffsetInMilis() / 1000;

        // setIt makes the first entry the baseline, so the initial minOffset is never compared. On
        // ties the earlier entry wins, and HashMap iteration order decides which entry is earlier.
        boolean setIt = true;
        long minOffset = 1000000000;
        String timezoneId = null;

        for (Map.Entry<String, Integer> zone : zones.entrySet()) {
            if (setIt) {
                setIt = false;
                minOffset = Math.abs(zone.getValue() - phoneTimezoneOffsetInSeconds);
                timezoneId = zone.getKey();
            } else {
                if (Math.abs(zone.getValue() - phoneTimezoneOffsetInSeconds) < minOffset) {
                    minOffset = Math.abs(zone.getValue() - phoneTimezoneOffsetInSeconds);
                    timezoneId = zone.getKey();
                }
            }
        }
        return timezoneId;
    }

    public static APTimeline getTimeline(String timelineId) {
        ArrayList<APTimeline> timelines = (ArrayList<APTimeline>) getTimelinesData();
        for (APTimeline timeline : timelines) {
            if (timeline.getId().equals(timelineId)) {
                return timeline;
            }
        }
        return null;
    }

    /**
     * Returns the first crossmates timeline in stored order, or null when there is none.
     */
    public static APTimeline getCrossmatesFirstTimeLine() {
        APTimeline firstCrossMatesTimeline = null;
        ArrayList<APTimeline> timelines = (ArrayList<APTimeline>) getTimelinesData();
        for (APTimeline timeline : timelines) {
            if (APTimeline.TimelineType.crossmates.equals(timeline.getType())) {
                firstCrossMatesTimeline = timeline;
                break;
            }
        }
        return firstCrossMatesTimeline;
    }

    /**
     * Only public feeds and the timeline's selected feed are counted. A narrator feed that is not
     * public is skipped, and each counted feed adds at most one.
     */
    public static int getNumOfUnreadWelcomeMsgs(String timelineId) {
        int unreadWelcomeMsgsCount = 0;
        ArrayList<APFeed> feeds = (ArrayList<APFeed>) getFeedsData(timelineId);
        for (APFeed feed : feeds) {
            if (feed.isPublic() || feed.getId().equals(FeedPersistentUtil.getSelectedFeedId(timelineId))) {
                if (!FeedPersistentUtil.isWelcomeMsgRead(feed.getId())) {
                    unreadWelcomeMsgsCount++;
                }
            }
        }
        return unreadWelcomeMsgsCount;
    }

    public static APTimeline getFeedFirstTimeLine() {
        APTimeline firstFeedTimeline = null;
        ArrayList<APTimeline> timelines = (ArrayList<APTimeline>) getTimelinesData();
        for (APTimeline timeline : timelines) {
            if (APTimeline.TimelineType.feed.equals(timeline.getType())) {
                firstFeedTimeline = timeline;
                break;
            }
        }
        return firstFeedTimeline;
    }

    /**
     * broadcasterId is read from AppData. The link is the app public page URL plus "?scheme=" and
     * a Present-action scheme that carries the timeline, feed and message ids. The type is always
     * "crossmates".
     */
    public static String createSharingLink(String selectedFeedId, String msgId, String timelineId) {
        String link = "";

        String broadcasterId = AppData.getProperty("broadcasterId");

        String public_page = APAccount.getPublicPageUrl(broadcasterId, APModel.PublicPageType.app);

        Map<String, Object> data = new HashMap<>();
        data.put("timelineid", timelineId);
        data.put("feedid", selectedFeedId);
        data.put("eventid", msgId);
        data.put("type", "crossmates");

        String scheme = UrlSchemeUtil.buildUrlSchemeForPublicPage(
                UrlSchemeUtil.UrlScheme.Action.Present, data, true);

        link = public_page + "?scheme=" + scheme;

        return link;
    }

    public static void launchCrossmates(Context context, String timelineId) {
        try {
            // Looked up by reflection so the crossmates module stays optional
            Class.forName("com.calletro.crossmates.utils.CrossmatesUtil")
                    .getMethod("launchCrossmatesWithoutLoading", new Class[]{Context.class, String.class})
                    .invoke(null, context, timelineId);
        } catch (Throwable e) {
            // Any failure, including a missing class or method, is only printed, and nothing is
            // launched.
            e.printStackTrace();
        }
    }

    /**
     * Three cases. With no external cache directory, the chooser opens with no attachment. If
     * "<entryId>.jpg" is missing, it is downloaded first. If it is already cached, it is attached
     * directly. The last two branches cast context to Activity.
     */
    public static void attachImage(final Context context, final APFeedEntry entry, final Intent intent) {
        File cache = null;
        if (context.getExternalCacheDir() != null) {
            cache = new File(context.getExternalCacheDir().getPath() + File.separator + entry.getId() + ".jpg");
        }
        // The download branch opens the chooser with startActivity, so no result comes back under
        // SHARE_GENERAL_REQUEST_CODE. If the download fails, the failure is only logged and no
        // chooser is shown.
        if (cache != null && (!cache.exists())) {
            FileDownloader fileDownloader =  new FileDownloader(context, entry.getImage().getDefault_image(), entry.getId(), new AsyncTaskListener() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskComplete(Object result) {
                    onDownloaded((String) result);
                }

                private void onDownloaded(String photoPath) {
                    APLogger.debug(TAG, context.getExternalCacheDir().getPath() + File.separator + entry.getId() + ".jpg");
                    // The attached URI is rebuilt from the entry's cache path rather than taken
                    // from the photoPath returned by the downloader.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(context.getExternalCacheDir().getPath() + File.separator + entry.getId() + ".jpg")));
                    context.startActivity(Intent.createChooser(intent, "Send"));

                }

                @Override
                public void handleException(Exception ex) {
                    APLogger.debug(TAG, "failed to download image");
                }
            });

            fileDownloader.execute(entry.getImage().getDefault_image());

        } else if (cache != null && cache.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(context.getExternalCacheDir().getPath() + File.separator + entry.getId() + ".jpg")));
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Send"), SHARE_GENERAL_REQUEST_CODE);
        } else {
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Send"), SHARE_GENERAL_REQUEST_CODE);
        }
    }

    /**
     * True when any banner of the timeline has the bottom location. An unknown timeline or a null
     * banner list gives false.
     */
    public static boolean isBottomBannerEnabled(String timeline) {
        APTimeline t = getTimeline(timeline);
        if (t != null) {
            if (t.getBanners() != null) {
                for (APStarsBanner banner : t.getBanners()) {
                    if (APStarsBanner.BannerLocation.bottom.equals(banner.getLocation())) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Returns the first bottom banner in list order, matching the test in isBottomBannerEnabled,
     * or null.
     */
    public static APStarsBanner getBottomBanner(String timeline) {
        APTimeline t = getTimeline(timeline);
        if (t != null) {
            if (t.getBanners() != null) {
                for (APStarsBanner banner : t.getBanners()) {
                    if (APStarsBanner.BannerLocation.bottom.equals(banner.getLocation())) {
                        return banner;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same scan as the bottom check, matching the inline location.
     */
    public static boolean isInlineBannerEnabled(String timeline) {
        APTimeline t = getTimeline(timeline);
        if (t != null) {
            if (t.getBanners() != null) {
                for (APStarsBanner banner : t.getBanners()) {
                    if (APStarsBanner.BannerLocation.inline.equals(banner.getLocation())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first inline banner, so a later inline banner in the same timeline is never
     * returned.
     */
    public static APStarsBanner getInlineBanner(String timeline) {
        APTimeline t = getTimeline(timeline);
        if (t != null) {
            if (t.getBanners() != null) {
                for (APStarsBanner banner : t.getBanners()) {
                    if (APStarsBanner.BannerLocation.inline.equals(banner.getLocation())) {
                        return banner;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same scan, matching the splash location; false when the timeline is not stored.
     */
    public static boolean isSplashEnabled(String timeline) {
        APTimeline t = getTimeline(timeline);
        if (t != null) {
            if (t.getBanners() != null) {
                for (APStarsBanner banner : t.getBanners()) {
                    if (APStarsBanner.BannerLocation.splash.equals(banner.getLocation())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first splash banner, or null for an unknown timeline, a null banner list or no
     * splash entry.
     */
    public static APStarsBanner getSplashBanner(String timeline) {
        APTimeline t = getTimeline(timeline);
        if (t != null) {
            if (t.getBanners() != null) {
                for (APStarsBanner banner : t.getBanners()) {
                    if (APStarsBanner.BannerLocation.splash.equals(banner.getLocation())) {
                        return banner;
                    }
                }
            }
        }
        return null;
    }
}
