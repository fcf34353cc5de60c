/*
 * Builds share text and links for an item held in an ImageHolder and sends them through the native
 * share sheet, Facebook, Twitter or email, picking strings by the item's cell type (VOD, LINK or
 * one of the atom kinds). Each public share method gathers title, app name and share URL through
 * getItemData or getNativeShareContent, which both rely on getShareUrl, and then launches the
 * channel. When a location string is given, an analytics event is sent afterwards, and VOD shares
 * on Facebook, Twitter and email also fire a broker notification carrying the channel, show and
 * video titles. isShareableItem and getLinkUrl let callers check an item before offering these
 * actions.
 */
package com.calletro.genericapp.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.calletro.genericapp.analytics.GenericAnalyticsUtils;
import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.contstants.GenericAppConstants.CellItemType;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APModel;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TwitterUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.share.model.FBShare;
import com.calletro.util.share.ShareUtils;

import java.util.Map;

public class GenericShareUtils {

    /**
     * Native share has no per-type branching here; all type-specific wording is chosen in
     * getNativeShareContent, and the analytics event is sent right after the share sheet is asked
     * to open, regardless of what the user picks.
     */
    public static void shareNative(Context context, ImageHolder imageHolder, String locationToAnalytics, Map<String, String> extraData) {
        String title = StringUtil.getTextFromKey("native_share_dialog_title");
        NativeShareContent shareContent = getNativeShareContent(imageHolder);
        ShareUtils.share(context, title, shareContent.shareSubject, shareContent.shareBody, shareContent.imageUri);
        if (!StringUtil.isEmpty(locationToAnalytics)) {
            GenericAnalyticsUtils.sendShareAnalytics(locationToAnalytics, "Native Share", imageHolder, extraData);
        }
    }

    /**
     * Analytics and the VOD broker notification are sent only from onSuccess, so a failed or
     * cancelled post records nothing; the captured values are final because the anonymous listener
     * reads them later.
     */
    public static void shareFacebook(Activity activity, final ImageHolder imageHolder, final String locationToAnalytics, final Map<String, String> extraData) {
        ShareItemData shareItemData = getItemData(imageHolder);
        final CellItemType cellItemType = ImageHoldersUtil.getCellType(imageHolder);
        // The post carries the item title, app name, share URL and, for non-atom items only, the
        // image URL, since getItemData leaves imageUrl null for atoms.
        FacebookUtil.share(activity, new FBShare(shareItemData.itemName, shareItemData.appName, shareItemData.shareUrl, shareItemData.imageUrl), APPermissionsType.Basic, new FBActionListener() {
            @Override
            public void onSuccess(FBModel fbModel) {
                if (!StringUtil.isEmpty(locationToAnalytics)) {
                    GenericAnalyticsUtils.sendShareAnalytics(locationToAnalytics, "Facebook", imageHolder, extraData);
                }
                if (cellItemType == CellItemType.VOD) {
                    fireNotificationViaAPMessageBroker(
                            android.R.attr.protectionLevel,
                            imageHolder);
                }
            }

            @Override
            public void onError(Exception e) {
                // Don't care.
            }

            @Override
            public void onCancel() {
                // Don't care.
            }
        });
    }

    /**
     * Atom and link tweets fill a localized format with app name then share URL; VOD tweets pass
     * the URL separately and prefix the item name with the show name when present, e.g. show "S"
     * and title "T" give "<watching text> S - T".
     */
    public static void shareTwitter(Activity activity, ImageHolder imageHolder, String locationToAnalytics, Map<String, String> extraData) {
        ShareItemData shareItemData = getItemData(imageHolder);
        CellItemType cellItemType = ImageHoldersUtil.getCellType(imageHolder);
        if (isAtom(imageHolder)) {
            // general atom:
            TwitterUtil.tweet(activity, String.format(StringUtil.getTextFromKey("article_default_tweet"), shareItemData.appName, shareItemData.shareUrl));
        } else if (cellItemType == CellItemType.VOD) {
            String message = StringUtil.getTextFromKey("twitter_watching_on_app") + " " +  (shareItemData.showName != null? shareItemData.showName+" - " : "") + shareItemData.itemName;
            TwitterUtil.tweet(activity, message, shareItemData.shareUrl,null);
            fireNotificationViaAPMessageBroker(android.R.attr.permissionGroup, imageHolder);
        } else if (cellItemType == CellItemType.LINK) {
            TwitterUtil.tweet(activity, String.format(StringUtil.getTextFromKey("link_default_tweet"), shareItemData.appName, shareItemData.shareUrl));
        } else {
            // Don't know what to do.
            return;
        }
        if (!StringUtil.isEmpty(locationToAnalytics)) {
            GenericAnalyticsUtils.sendShareAnalytics(locationToAnalytics, "Twitter", imageHolder, extraData);
        }
    }

    /**
     * Atom checks run before VOD and LINK, so every atom kind, including ATOM_LINK, takes the
     * article email templates.
     */
    public static void shareMail(Context context, ImageHolder imageHolder, String locationToAnalytics, Map<String, String> extraData) {
        ShareItemData shareItemData = getItemData(imageHolder);
        CellItemType cellItemType = ImageHoldersUtil.getCellType(imageHolder);
        if (isAtom(imageHolder)) {
            // general atom:
            String subject = StringUtil.getTextFromKey("article_email_share_subject");
            String body = StringUtil.getTextFromKey("article_email_share_body");
            OSUtil.launchMail(context, String.format(subject, shareItemData.appName), String.format(body, shareItemData.appName, shareItemData.itemName, shareItemData.shareUrl), false);
        } else if (cellItemType == CellItemType.VOD) {
            // The VOD body is HTML, which is why launchMail gets true here and false in the other
            // branches; the video title links to the share URL through getHtmlSmartLink.
            String mailSubject = shareItemData.appName + " - " + (shareItemData.showName != null ? shareItemData.showName + " - " : "") + shareItemData.itemName;
            String mailBody;
            String vidTitle = (shareItemData.showName != null ? shareItemData.showName + " - " : "") + shareItemData.itemName;
            // The description extension is concatenated as-is, so a missing value appears as the
            // text "null" in the body.
            String shortDescription = imageHolder.getExtension("cell description");
            mailBody = "<br><br>"
                    + StringUtil.getTextFromKey("mail_sharing_header")
                    + "&nbsp;"
                    + TextUtil.getHtmlSmartLink(vidTitle, shareItemData.shareUrl)
                    + ".<br> "
                    + shortDescription
                    + "<br>"
                    + StringUtil.getTextFromKey("mail_sharing_follow_link")
                    + "&nbsp;" + shareItemData.appName + ".";
            OSUtil.launchMail(context, mailSubject, mailBody, true);
            fireNotificationViaAPMessageBroker(android.R.attr.writePermission, imageHolder);
        } else if (cellItemType == CellItemType.LINK) {
            String mailSubject = StringUtil.getTextFromKey("native_share_subject_link");
            String mailBody = StringUtil.getTextFromKey("native_share_body_link");
            OSUtil.launchMail(context, String.format(mailSubject, shareItemData.appName, shareItemData.itemName, shareItemData.shareUrl), String.format(mailBody, shareItemData.appName, shareItemData.itemName, shareItemData.shareUrl), false);
            // Returning here means link emails send no analytics event, unlike the atom and VOD
            // branches.
            return;
        }
        if (!StringUtil.isEmpty(locationToAnalytics)) {
            GenericAnalyticsUtils.sendShareAnalytics(locationToAnalytics, "Email", imageHolder, extraData);
        }
    }

    /**
     * Atoms count as shareable only when they carry a non-empty share URL extension, VOD items
     * always, LINK items only when their URL says so, and any other type never.
     */
    public static boolean isShareableItem(ImageHolder imageHolder) {
        CellItemType cellItemType = ImageHoldersUtil.getCellType(imageHolder);
        if (isAtom(imageHolder)) {
            return !StringUtil.isEmpty(imageHolder.getExtension("cell atom share url key"));
        } else if (cellItemType == CellItemType.VOD) {
            return true;
        }  else if (cellItemType == CellItemType.LINK) {
            return isLinkSharable(imageHolder);
        } else {
            return false;
        }
    }

    /**
     * A link is shareable only if its query has a "shareable" parameter that Boolean.parseBoolean
     * reads as true (case-insensitive "true"); a missing parameter, any other value, a null link
     * or a parse error all give false.
     */
    private static boolean isLinkSharable(ImageHolder imageHolder) {
        String link = GenericShareUtils.getLinkUrl(imageHolder);
        try {
            Uri linkUri = Uri.parse(link);
            Map<String, String> parameters = UrlSchemeUtil.splitQuery(linkUri);
            return parameters.containsKey("shareable") ? Boolean.parseBoolean(parameters.get("shareable")) : false;
        } catch (Exception ex) {
            // The link isn't sharable when the image holder link is not a URL.
            return false;
        }
    }

    /**
     * Returns the raw link extension unless it is a URL scheme whose query carries a non-empty
     * linkUrl, in which case that inner value wins; e.g. a scheme link ending in "?linkUrl=X"
     * yields "X", while a plain web link is returned unchanged.
     */
    public static String getLinkUrl(ImageHolder imageHolder) {

        String link = imageHolder.getExtension("cell link url type");
        boolean isUrlScheme = UrlSchemeUtil.isUrlScheme(link);

        try {
            Uri linkUri = Uri.parse(link);
            Map<String, String> parameters = UrlSchemeUtil.splitQuery(linkUri);

            if (isUrlScheme && StringUtil.isNotEmpty(parameters.get("linkUrl")))
                link = parameters.get("linkUrl");

        } catch (Exception ex) {
            link = null;
        }
        return link;
    }

    /**
     * Per-share snapshot of the values the Facebook, Twitter and email paths format into their
     * messages; showName may be null and is then left out of titles.
     */
    private static class ShareItemData {
        private String itemName;
        private String appName;
        private String shareUrl;
        private String imageUrl;
        private String showName;
    }

    private static NativeShareContent getNativeShareContent(ImageHolder imageHolder) {
        NativeShareContent shareContent = new NativeShareContent();
        // The app name is read from the string resource here, whereas getItemData takes it from
        // the text-key lookup.
        String appName = GenericApplication.getAppContext().getString(OSUtil.getStringResourceIdentifier("app_name"));
        String imageHolderTitle = imageHolder.getTitle();
        String shareTitle = null;
        String shareBody = null;

        CellItemType cellItemType = ImageHoldersUtil.getCellType(imageHolder);
        String shareUrl = getShareUrl(imageHolder);
        // Types not listed leave subject and body null, and both are then passed to the share
        // sheet unformatted as null.
        switch (cellItemType) {
            case VOD:
                shareTitle = StringUtil.getTextFromKey("native_share_subject_vod");
                shareBody = StringUtil.getTextFromKey("native_share_body_vod");
                break;
            case ATOM_PHOTO:
                shareTitle = StringUtil.getTextFromKey("native_share_subject_atom_photo");
                shareBody = StringUtil.getTextFromKey("native_share_body_atom_photo");
                break;
            case ATOM_ARTICLE:
                shareTitle = StringUtil.getTextFromKey("native_share_subject_atom_article");
                shareBody = StringUtil.getTextFromKey("native_share_body_atom_article");
                break;
            case ATOM_VIDEO:
            case ATOM_PLAYLIST:
            case ATOM_CHANNEL:
                shareTitle = StringUtil.getTextFromKey("native_share_subject_atom_video");
                shareBody = StringUtil.getTextFromKey("native_share_body_atom_video");
                break;
            case ATOM_PHOTO_GALLERY:
                shareTitle = StringUtil.getTextFromKey("native_share_subject_atom_photo_gallery");
                shareBody = StringUtil.getTextFromKey("native_share_body_atom_photo_gallery");
                break;
            case LINK:
            case ATOM_LINK:
                shareTitle = StringUtil.getTextFromKey("native_share_subject_link");
                shareBody = StringUtil.getTextFromKey("native_share_body_link");
                break;
        }
        // Every template is formatted with the same three arguments in order: app name, item
        // title, share URL, so a template may use any of them by position.
        if (!StringUtil.isEmpty(shareTitle)) {
            shareTitle = String.format(shareTitle, appName, imageHolderTitle, shareUrl);
        }
        if (!StringUtil.isEmpty(shareBody)) {
            // Only the body replaces a null or empty title and URL with "", so a null value shows
            // up as "null" in a subject but as nothing in a body.
            imageHolderTitle = StringUtil.isEmpty(imageHolderTitle) ? "" : imageHolderTitle;
            shareUrl = StringUtil.isEmpty(shareUrl) ? "" : shareUrl;
            shareBody = String.format(shareBody, appName, imageHolderTitle, shareUrl);
        }
        shareContent.shareSubject = shareTitle;
        shareContent.shareBody = shareBody;
        // No image is attached to native shares; the sheet receives only text.
        shareContent.imageUri = null;

        return shareContent;
    }

    private static class NativeShareContent {
        private String shareSubject;
        private String shareBody;
        private Uri imageUri;
    }

    /**
     * Titles and show names come straight from the holder, so callers must handle a null showName,
     * which they do by omitting the "show - " prefix.
     */
    private static ShareItemData getItemData(ImageHolder imageHolder) {
        boolean isAtom = isAtom(imageHolder);
        ShareItemData shareItemData = new ShareItemData();
        shareItemData.itemName = imageHolder.getTitle();
        shareItemData.shareUrl = getShareUrl(imageHolder);
        shareItemData.appName = StringUtil.getTextFromKey("app_name");
        shareItemData.imageUrl = !isAtom ? imageHolder.getUrl() : null;
        shareItemData.showName = imageHolder.getExtension("cell show name");
        return shareItemData;
    }

    private static String getShareUrl(ImageHolder imageHolder) {
        // Starts as "" so that cell types outside the switch get an empty URL rather than null;
        // the extension and link lookups can still return null.
        String shareUrl = "";
        CellItemType cellItemType = ImageHoldersUtil.getCellType(imageHolder);
        switch (cellItemType) {
            case VOD:
                // VOD items link to the item's public page built from its image id, not to any
                // stored extension.
                shareUrl = APModel.getPublicPageUrl(imageHolder.getImageId(), false);
                break;
            case ATOM_ARTICLE:
            case ATOM_PHOTO:
            case ATOM_VIDEO:
            case ATOM_PLAYLIST:
            case ATOM_CHANNEL:
            case ATOM_PHOTO_GALLERY:
            case ATOM_LINK:
                shareUrl = imageHolder.getExtension("cell atom share url key");
                break;
            case LINK:
                shareUrl = getLinkUrl(imageHolder);

                break;
        }

        return shareUrl;
    }

    /**
     * Classifies by prefix of the cell type's lowercased string form, so e.g. ATOM_PHOTO
     * ("atom_photo") counts as an atom and VOD or LINK do not; a new atom kind is covered only if
     * its string starts with "atom".
     */
    private static boolean isAtom(ImageHolder imageHolder) {
        return ImageHoldersUtil.getCellType(imageHolder).toString().toLowerCase().startsWith("atom");
    }

    /**
     * The event id chooses which broker listeners are notified; each share channel passes its own
     * constant so listeners can tell Facebook, Twitter and email apart.
     */
    private static void fireNotificationViaAPMessageBroker(int secondaryEventId,
                                                           ImageHolder imageHolder) {
        // The channel name is resolved from the item's top-level category id extension, so it
        // depends on that extension being set on the holder.
        String channelName = TopLevelCategoryUtils
                .getTopLevelCategoryName(
                        imageHolder
                                .getExtension(
                                        "cell top level category id"));

        BrokerEventData bed = new BrokerEventData();
        bed.setChannelName(channelName);
        bed.setShowTitle(imageHolder.getExtension("cell show name"));
        bed.setVodTitle(imageHolder.getTitle());

        APMessageBroker.getInstance()
                .fireNotificationsByType(secondaryEventId, bed);
    }
}
