package com.calletro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calletro.app.APDynamicConfiguration;
import com.calletro.app.CustomApplication;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.feed.util.CombinedFeedActivityUtil;
import com.calletro.feed.util.EpisodeUtil;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.UrlScheme.DefaultUrlSchemePolicy;
import com.calletro.util.serialization.SerializationUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's own url scheme, {@code <prefix>://<action>?<params>}: parsing, building and handling.
 * Schemes that the app's url scheme policy knows as special go to the policy; the others are
 * handled here by their action:
 * <ul>
 * <li>play?channelid=.. or play?vodid=.. (optional external_id, start and end for a snippet)</li>
 * <li>present?type=crossmates|feed|category|channel|vod|link with timelineid, feedid, eventid,
 * categoryid, channelid, vodid or url</li>
 * <li>support?recipient=..</li>
 * </ul>
 * The prefix is the "url_scheme_prefix" property, else the "scheme_url_prefix" string.
 */
public class UrlSchemeUtil {

    private static final String TAG = UrlSchemeUtil.class.getSimpleName();

    /** Broker event fired when the intro may go on after a url scheme was handled. */
    private static final int URL_SCHEME_HANDLED_EVENT = 268435482;

    private static final String CROSSMATES_URL_SCHEME_UTIL = "com.calletro.crossmates.utils.CrossmatesUrlSchemeUtil";
    private static final String URL_LAUNCHER_ACTIVITY = "com.calletro.activities.URLLauncherActivity";

    private static final String TYPE_PARAM = "type";
    private static final String TIMELINE_ID_PARAM = "timelineid";
    private static final String FEED_ID_PARAM = "feedid";
    private static final String EVENT_ID_PARAM = "eventid";
    private static final String CATEGORY_ID_PARAM = "categoryid";
    private static final String CHANNEL_ID_PARAM = "channelid";
    private static final String VOD_ID_PARAM = "vodid";
    private static final String EXTERNAL_ID_PARAM = "external_id";
    private static final String URL_PARAM = "url";
    private static final String TITLE_PARAM = "title";
    private static final String RECIPIENT_PARAM = "recipient";
    private static final String SNIPPET_START_PARAM = "start";
    private static final String SNIPPET_END_PARAM = "end";

    /**
     * A parsed url scheme.
     */
    public static class UrlScheme {

        /**
         * The action, named by the host of the url.
         */
        public enum Action {
            Present,
            Play,
            PlayAll,
            Support;

            static Action fromName(String name) {
                for (Action action : values()) {
                    if (action.name().equalsIgnoreCase(name)) {
                        return action;
                    }
                }
                return null;
            }
        }

        /**
         * The kind of item the scheme is about.
         */
        public enum ItemType {
            Channel,
            Vod,
            Category,
            Feed,
            Crossmates,
            Link;

            static ItemType fromName(String name) {
                for (ItemType type : values()) {
                    if (type.name().equalsIgnoreCase(name)) {
                        return type;
                    }
                }
                return null;
            }
        }

        public String originalUrl;
        public Action action;
        public ItemType itemType;
        public String itemId;
        public String itemExternalID;
        public String linkUrl;
        public String recipient;
        public boolean isSnippestMode;
        public int startPosition;
        public int endPosition;
        public Map<String, String> data = new LinkedHashMap<>();
    }

    // ---- scheme recognition ----

    private static String getUrlSchemePrefix() {
        String prefix = AppData.getProperty("url_scheme_prefix");
        if (StringUtil.isEmpty(prefix)) {
            int id = OSUtil.getStringResourceIdentifier("scheme_url_prefix");
            prefix = id > 0 ? CustomApplication.getAppContext().getString(id) : null;
        }
        return prefix;
    }

    /**
     * True when the url is in the app's own scheme.
     */
    public static boolean isUrlScheme(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        String prefix = getUrlSchemePrefix();
        String scheme = Uri.parse(url.trim()).getScheme();
        return prefix != null && prefix.equalsIgnoreCase(scheme);
    }

    /**
     * True when the url is in the app's scheme and its action is one the app handles.
     */
    public static boolean isSupportedScheme(String url) {
        if (!isUrlScheme(url)) {
            return false;
        }
        DefaultUrlSchemePolicy policy = APDynamicConfiguration.getUrlSchemePolicy();
        return UrlScheme.Action.fromName(Uri.parse(url).getHost()) != null
                || (policy != null && policy.isSpecialUrlScheme(url));
    }

    /**
     * The url scheme the activity was started with, or null.
     */
    public static Uri getUrlSchemeData(Intent intent) {
        return intent != null ? intent.getData() : null;
    }

    // ---- parsing and building ----

    /**
     * The query parameters of the uri, decoded, in their order; the first value of a name wins.
     */
    public static Map<String, String> splitQuery(Uri uri) throws UnsupportedEncodingException {
        Map<String, String> result = new LinkedHashMap<>();
        String query = uri != null ? uri.getEncodedQuery() : null;
        if (StringUtil.isEmpty(query)) {
            return result;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int index = pair.indexOf('=');
            String name = URLDecoder.decode(index >= 0 ? pair.substring(0, index) : pair, "UTF-8");
            String value = index >= 0 ? URLDecoder.decode(pair.substring(index + 1), "UTF-8") : "";
            if (!result.containsKey(name)) {
                result.put(name, value);
            }
        }
        return result;
    }

    /**
     * Parses a url scheme; null for a null uri.
     */
    public static UrlScheme parseData(Uri uri) {
        if (uri == null) {
            return null;
        }
        UrlScheme scheme = new UrlScheme();
        scheme.originalUrl = uri.toString();
        scheme.action = UrlScheme.Action.fromName(uri.getHost());
        try {
            scheme.data = splitQuery(uri);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            APLogger.error(TAG, "Cannot decode " + uri, e);
        }
        Map<String, String> data = scheme.data;
        scheme.itemType = UrlScheme.ItemType.fromName(data.get(TYPE_PARAM));
        if (data.containsKey(CHANNEL_ID_PARAM)) {
            scheme.itemId = data.get(CHANNEL_ID_PARAM);
            scheme.itemType = scheme.itemType != null ? scheme.itemType : UrlScheme.ItemType.Channel;
        } else if (data.containsKey(VOD_ID_PARAM)) {
            scheme.itemId = data.get(VOD_ID_PARAM);
            scheme.itemType = scheme.itemType != null ? scheme.itemType : UrlScheme.ItemType.Vod;
        } else if (data.containsKey(CATEGORY_ID_PARAM)) {
            scheme.itemId = data.get(CATEGORY_ID_PARAM);
            scheme.itemType = scheme.itemType != null ? scheme.itemType : UrlScheme.ItemType.Category;
        }
        scheme.itemExternalID = data.get(EXTERNAL_ID_PARAM);
        scheme.linkUrl = data.get(URL_PARAM);
        scheme.recipient = data.get(RECIPIENT_PARAM);
        if (data.containsKey(SNIPPET_START_PARAM) && data.containsKey(SNIPPET_END_PARAM)) {
            try {
                scheme.startPosition = Integer.parseInt(data.get(SNIPPET_START_PARAM));
                scheme.endPosition = Integer.parseInt(data.get(SNIPPET_END_PARAM));
                scheme.isSnippestMode = true;
            } catch (NumberFormatException e) {
                APLogger.warn(TAG, "Bad snippet positions in " + uri);
            }
        }
        return scheme;
    }

    /**
     * The query of a snippet between the two positions (seconds), e.g. "start=10&end=20".
     */
    public static String addSnippestParams(int startPosition, int endPosition) {
        return SNIPPET_START_PARAM + "=" + startPosition + "&" + SNIPPET_END_PARAM + "=" + endPosition;
    }

    /**
     * The url scheme of the action with the params, e.g. "myapp://present?type=feed&timelineid=1";
     * URL-encoded as a whole when it goes into the query of a public page url.
     */
    public static String buildUrlSchemeForPublicPage(UrlScheme.Action action, Map<String, ?> params, boolean encode) {
        StringBuilder url = new StringBuilder();
        url.append(getUrlSchemePrefix()).append("://").append(action.name().toLowerCase());
        try {
            if (params != null && !params.isEmpty()) {
                url.append('?');
                boolean first = true;
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    if (!first) {
                        url.append('&');
                    }
                    first = false;
                    url.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
            }
            return encode ? URLEncoder.encode(url.toString(), "UTF-8") : url.toString();
        } catch (UnsupportedEncodingException e) {
            APLogger.error(TAG, "Cannot encode the url scheme", e);
            return url.toString();
        }
    }

    /**
     * The "title" parameter of the url, or null.
     */
    public static String getTitleFromURL(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.isHierarchical() ? uri.getQueryParameter(TITLE_PARAM) : null;
    }

    // ---- handling ----

    /**
     * Handles a url of the app's scheme; true when it was handled.
     */
    public static boolean handleInternalUrlScheme(Context context, String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        return handleUrlSchemeData(context, parseData(Uri.parse(url.trim())), false);
    }

    /**
     * Handles a parsed url scheme and tells whether it did. From the intro, a scheme whose screen
     * does not answer the intro with a result first fires the "url scheme handled" broker event,
     * so the intro goes on to the main screen and the scheme's screen opens over it; the event
     * carries ItemType.Feed when a feed was asked for and none is active. Once the event is fired
     * the scheme counts as handled, so the intro does not go on a second time.
     */
    public static boolean handleUrlSchemeData(Context context, UrlScheme scheme, boolean fromIntro) {
        if (scheme == null || StringUtil.isEmpty(scheme.originalUrl)) {
            return false;
        }
        DefaultUrlSchemePolicy policy = APDynamicConfiguration.getUrlSchemePolicy();
        if (policy != null && policy.isSpecialUrlScheme(scheme.originalUrl)) {
            notifyIntro(fromIntro, null);
            return policy.handleSpecialScheme(context, scheme.originalUrl) || fromIntro;
        }
        if (scheme.action == null) {
            APLogger.debug(TAG, "Not handled: " + scheme.originalUrl);
            return false;
        }
        switch (scheme.action) {
            case Play:
                return policy != null && policy.launchPlayer(context, scheme, true);
            case Support:
                notifyIntro(fromIntro, null);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme.originalUrl));
                intent.setClassName(context, URL_LAUNCHER_ACTIVITY);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            case Present:
                return handlePresent(context, scheme, policy, fromIntro);
            default:
                return false;
        }
    }

    private static boolean handlePresent(Context context, UrlScheme scheme, DefaultUrlSchemePolicy policy, boolean fromIntro) {
        if (scheme.itemType == null) {
            return false;
        }
        Map<String, String> data = scheme.data;
        switch (scheme.itemType) {
            case Channel:
            case Vod:
                return policy != null && policy.launchPlayer(context, scheme, true);
            case Category:
                if (policy == null) {
                    return false;
                }
                notifyIntro(fromIntro, null);
                return policy.launchCategory(context, scheme) || fromIntro;
            case Link:
                if (policy == null || StringUtil.isEmpty(scheme.linkUrl)) {
                    return false;
                }
                notifyIntro(fromIntro, null);
                policy.launchWebViewActivity(context, scheme.linkUrl, false, true, data.get(TITLE_PARAM));
                return true;
            case Crossmates:
                notifyIntro(fromIntro, null);
                return launchCrossmates(context, data.get(TIMELINE_ID_PARAM), data.get(EVENT_ID_PARAM), data.get(FEED_ID_PARAM)) || fromIntro;
            case Feed:
                return launchFeed(context, data.get(TIMELINE_ID_PARAM), fromIntro);
            default:
                return false;
        }
    }

    private static void notifyIntro(boolean fromIntro, UrlScheme.ItemType itemType) {
        if (fromIntro) {
            APMessageBroker.getInstance().fireNotificationsByType(URL_SCHEME_HANDLED_EVENT, itemType);
        }
    }

    /**
     * Opens the combined feed of the timeline (the first feed timeline when none is given) when it
     * is live; otherwise tells the user that no feed is active (from the intro, through the broker
     * event, whose listener shows the dialog).
     */
    private static boolean launchFeed(Context context, String timelineId, boolean fromIntro) {
        APTimeline firstTimeline = FeedUtil.getFeedFirstTimeLine();
        if (StringUtil.isEmpty(timelineId) && firstTimeline != null && firstTimeline.isLive()) {
            timelineId = firstTimeline.getId();
        }
        if (StringUtil.isEmpty(timelineId)) {
            if (fromIntro) {
                notifyIntro(true, UrlScheme.ItemType.Feed);
            } else {
                showNoFeedActiveDialog(context, null);
            }
            return true;
        }
        notifyIntro(fromIntro, null);
        CombinedFeedActivityUtil.launchCombinedFeedActivity(context, timelineId, EpisodeUtil.getCurrentEpisode(timelineId), "url_scheme");
        return true;
    }

    /**
     * Opens crossmates on the timeline, feed and event. Looked up by reflection so the crossmates
     * module stays optional.
     */
    private static boolean launchCrossmates(Context context, String timelineId, String eventId, String feedId) {
        try {
            Class.forName(CROSSMATES_URL_SCHEME_UTIL)
                    .getMethod("launchCrossMates", Context.class, String.class, String.class, String.class)
                    .invoke(null, context, timelineId, eventId, feedId);
            return true;
        } catch (Throwable e) {
            APLogger.error(TAG, "Crossmates cannot be opened", e);
            return false;
        }
    }

    /**
     * Opens the React Native screen of the plugin with the atom entry as its "atom_entry" prop.
     */
    public static void handleRNplugin(Context context, PluginManager.InitiatedPlugin initiatedPlugin, APAtomEntry atomEntry) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("plugin", initiatedPlugin.plugin.identifier);
        params.put("reactProps[atom_entry]", SerializationUtils.toJson(atomEntry));
        String url = getUrlSchemePrefix() + "://presentRN?" + buildQuery(params);
        DefaultUrlSchemePolicy policy = APDynamicConfiguration.getUrlSchemePolicy();
        if (policy != null && policy.isSpecialUrlScheme(url)) {
            policy.handleSpecialScheme(context, url);
        } else {
            APLogger.error(TAG, "No policy presents React Native plugin " + initiatedPlugin.plugin.identifier);
        }
    }

    private static String buildQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            APLogger.error(TAG, "Cannot encode the query", e);
        }
        return query.toString();
    }

    // ---- dialogs ----

    private static AlertDialog showMessage(Context context, String messageKey, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(StringUtil.getTextFromKey(messageKey))
                .setPositiveButton(StringUtil.getTextFromKey("general_error_button"), listener)
                .show();
    }

    /**
     * Tells the user that no feed is active.
     */
    public static Dialog showNoFeedActiveDialog(Context context, DialogInterface.OnClickListener listener) {
        return showMessage(context, "no_active_feed_message", listener);
    }

    /**
     * Tells the user that the crossmates timeline is not active.
     */
    public static Dialog showNoActiveTimelineDialog(Context context) {
        return showMessage(context, "no_active_timeline_message", null);
    }

    /**
     * Tells the user that the crossmates timelines could not be loaded.
     */
    public static Dialog showTimelineExceptionDialog(Context context) {
        return showMessage(context, "timeline_load_error_message", null);
    }
}
