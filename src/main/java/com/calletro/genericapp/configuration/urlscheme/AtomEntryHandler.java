/*
 * Opens the screen for one entry of an Atom feed, identified by its ID, for a special URL scheme.
 * launchAtomEntryScreenWithScreenId starts an APAtomFeedLoader with a listener. When the feed
 * arrives, the listener takes the first entry with a matching ID and a type, then dispatches by
 * type to an article, gallery, video, link, feed, audio or playlist handler. The listener and the
 * launcher share the res flag and a one-permit semaphore: the listener records the outcome in res
 * and releases a permit when loading completes or fails, and the launcher acquires a permit before
 * returning res.
 */
package com.calletro.genericapp.configuration.urlscheme;

import android.content.Context;

import com.calletro.app.APDynamicConfiguration;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.activities.ArticleAtomActivity;
import com.calletro.genericapp.activities.AudioPlayerActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.PhotoGalleryAtomActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.player.VideoAdsUtil;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.APLogger;
import com.calletro.util.CollectionsUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.APUIUtils;

import java.util.List;
import java.util.concurrent.Semaphore;

public class AtomEntryHandler {

    private static final String TAG = AtomEntryHandler.class.getSimpleName();

    /**
     * Created with one permit. The launch method acquires it, and the listener's completion and
     * exception callbacks release it.
     */
    private Semaphore semaphore;
    /**
     * The outcome returned to the caller. It is set true when a matching entry is dispatched, and
     * false on a missing entry, missing data, a handler exception or a loading failure. The flag
     * belongs to the instance, so it carries over between calls on the same handler.
     */
    private boolean res = false;

    public AtomEntryHandler() {
        semaphore = new Semaphore(1);
    }

    public boolean launchAtomEntryScreen(final Context context, String atomFeedUrl, final String atomEntryId, final SpecialUrlScheme scheme) {
        // Passes a null screen id, which reaches only the feed handler.
        return launchAtomEntryScreenWithScreenId(context,atomFeedUrl,atomEntryId,scheme,null);
    }

    public boolean launchAtomEntryScreenWithScreenId(final Context context, String atomFeedUrl, final String atomEntryId, final SpecialUrlScheme scheme, final String screenId) {

        // The listener captures every argument so the type handlers can use them when the loader
        // calls back.
        AsyncTaskListener atomFeedLoaderListener = getPresentAtomEntryLoaderListener(context, atomFeedUrl, atomEntryId, scheme, screenId);
        APAtomFeedLoader atomFeedLoader = new APAtomFeedLoader(atomFeedLoaderListener, atomFeedUrl);
        atomFeedLoader.loadBean();

        try {
            // A permit is taken before res is read. If the thread is interrupted, the result is
            // forced to false instead.
            this.semaphore.acquire();
        } catch (InterruptedException e) {
            APLogger.debug(TAG, "Error launching atom entry screen: " + e.getMessage());
            this.res = false;
        }

        return this.res;
    }

    private AsyncTaskListener getPresentAtomEntryLoaderListener(final Context context, final String atomFeedUrl, final String atomEntryId, final SpecialUrlScheme scheme, final String screenId) {
        final AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void onTaskStart() {
                APLogger.debug(TAG, "starting to load atom entry: ID - " + atomEntryId + "; url - " + atomFeedUrl);
            }

            @Override
            public void onTaskComplete(Object result) {

                // A result that is not an APAtomFeed leaves res unchanged, but the permit is still
                // released below.
                if (result instanceof APAtomFeed) {
                    APAtomFeed atomFeed = (APAtomFeed) result;

                    boolean resultFound = false;

                    List<APAtomEntry> entryDataList = CollectionsUtil.getIterationSafeList(atomFeed.getEntries());

                    for (APAtomEntry entryData : entryDataList) {

                        // Only the first matching entry is opened; the break skips any later entry
                        // with the same ID.
                        if (isDesiredEntry(entryData)) {
                            launchRelevantScreen(entryData, atomFeed);
                            resultFound = true;
                            break;
                        }
                    }

                    if (!resultFound) {
                        APLogger.debug(TAG, "could not find entry with ID: " + atomEntryId);
                        res = false;
                    }
                }

                // Released on every completion path, whether or not an entry was found.
                semaphore.release();
            }

            private boolean isDesiredEntry(APAtomEntry entryData) {
                // An entry with the right ID but a null type is skipped, because the switch below
                // needs a type.
                return entryData.getId() !=null && entryData.getId().equals(atomEntryId) && entryData.getType() != null;
            }

            private void launchRelevantScreen(APAtomEntry entryData, APAtomFeed atomFeed) {
                // Success is assumed up front. A handler resets res to false when it lacks
                // required data, and any exception it throws does the same. A type with no case
                // keeps true.
                res = true;
                try {
                    switch (entryData.getType()) {
                        case ARTICLE:
                            handleArticle(entryData);
                            break;
                        case IMAGE_GALLERY:
                            handleImageGallery(entryData);
                            break;
                        case CHANNEL:
                        case VIDEO:
                            handleVideo(entryData);
                            break;
                        case LINK:
                            handleLink(entryData);
                            break;
                        case FEED:
                            handleFeed(entryData);
                            break;
                        case AUDIO:
                            handleAudio(entryData, atomFeed);
                            break;
                        case PLAYLIST:
                            handlePlaylist(entryData, atomFeed);
                            break;
                    }
                } catch (Exception e) {
                    APLogger.debug(TAG, "error opening a screen for atom type " + (entryData != null ? entryData.getType().toString() : "(null entry)") + ": " + e.getMessage());
                    res = false;
                }
            }

            private void handlePlaylist(APAtomEntry entryData, APAtomFeed atomFeed) {

                // The ad extension name depends on whether tablet behavior applies.
                String extensionName = APUIUtils.shouldUseTabletBehavior() ? "preroll_android_tablet" : "preroll_android_phone";

                AdsConfiguration adsConfiguration = new AdsConfiguration();
                // Playlist ads use the containing feed's ID as their category, unlike single
                // videos.
                adsConfiguration.setCategoryId(atomFeed.getId());
                adsConfiguration.setExtensionName(extensionName);
                adsConfiguration.setScreenType("ATOM Video Article");
                adsConfiguration.setAnalyticsScreenName(getAnalyticsScreenName(entryData));

                VideoAdsUtil.playAdVideo(context, entryData.getListPlayable(), -777, adsConfiguration);
            }

            private void handleAudio(APAtomEntry entryData, APAtomFeed atomFeed) {
                if (entryData.getAudioMediaUrl() == null) {
                    res = false;
                } else {
                    MediaItem mediaItem = new MediaItem(entryData, true, false);
                    // The position is the entry's index in the feed's entries list, found with
                    // indexOf, so the third entry gets 2.
                    mediaItem.setPositionInPlayList(atomFeed.getEntries().indexOf(entryData));
                    AudioPlayerActivity.launchActivity(context, mediaItem);
                }
            }

            private void handleFeed(APAtomEntry entryData) {
                // The data source is of type ATOM_FEED, uses the URL from getFeedUrl, and is
                // marked for priority.
                final GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.ATOM_FEED.name(), getFeedUrl(entryData), "", "");
                dataSourceHolder.setShouldPrioritize(true);
                GenericSetActivity.GenericSetActivityOptions options = new GenericSetActivity.GenericSetActivityOptions(getAnalyticsScreenName(entryData), "Generic", entryData.getTitle());
                GenericSetActivity.launchGenericSetActivityWithScreenId(context, dataSourceHolder, options,screenId);
            }

            private void handleLink(APAtomEntry entryData) {
                if (entryData.getLink() != null && entryData.getLink().getHref() != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case and false for
                    // null, so an absent scheme parameter means false.
                    APDynamicConfiguration.getUrlSchemePolicy().launchWebViewActivity(context, entryData.getLink().getHref(), Boolean.valueOf(scheme.data.get("external_and")), Boolean.valueOf(scheme.data.get("showcontext")), entryData.getTitle());
                } else {
                    res = false;
                }
            }

            private void handleImageGallery(APAtomEntry entryData) {
                PhotoGalleryAtomActivity.launchPhotoGalleryActivity(context, entryData, entryData.getTitle(), getAnalyticsScreenName(entryData));
            }

            private void handleArticle(APAtomEntry entryData) {
                ArticleAtomActivity.launchArticleAtomActivity(context, entryData, getAnalyticsScreenName(entryData));
            }

            private void handleVideo(APAtomEntry entryData) {
                Playable playable = entryData.getPlayable();

                AdsConfiguration adsConfiguration = new AdsConfiguration();
                adsConfiguration.setScreenType("ATOM Video Article");
                adsConfiguration.setAnalyticsScreenName(getAnalyticsScreenName(entryData));

                VideoAdsUtil.playAdVideo(context, playable,-777,adsConfiguration);
            }

            private String getFeedUrl(APAtomEntry entryData) {

                String url = null;

                try {
                    String contentSrc = entryData.getContent() != null ? entryData.getContent().src : null;

                    if (StringUtil.isEmpty(contentSrc)) {
                        url = entryData.getLink() != null ? entryData.getLink().getHref() : null;
                    } else {
                        url = contentSrc;
                    }
                } catch (Exception e) {
                    APLogger.debug(TAG, "could not get url from feed entry: " + e.getMessage());
                }

                return url;
            }

            private String getAnalyticsScreenName(APAtomEntry atomEntry) {
                // A screen name passed in the URL scheme overrides the entry title for analytics.
                String screenName = scheme.data.get(GenericURLSchemePolicy.SCREEN_NAME_KEY);
                return StringUtil.isNotEmpty(screenName) ? screenName : atomEntry.getTitle();
            }

            @Override
            public void handleException(Exception e) {
                APLogger.debug(TAG, "could not launch atom entry screen: " + e.getMessage());
                // A loading failure reports false and releases the permit, just as completion
                // does.
                res = false;
                semaphore.release();
            }
        };

        return listener;
    }
}
