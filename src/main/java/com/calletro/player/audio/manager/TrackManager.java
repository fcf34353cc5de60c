/*
 * Drives playback of one media item at a time through the playlist library and tracks that item's
 * state, progress and analytics. addTrack resets the current context, then either plays the item
 * directly or, for a .pls URL, downloads and parses the container and plays its first listed
 * stream, moving on to later streams after playback errors. Playback and progress callbacks from
 * the PlaylistManager are mapped onto MediaItem.State and rebroadcast as local broadcasts that
 * carry no data, so receivers read the current item and progress back from the shared instance.
 * One of the init methods must set the static instance before it is used.
 */
package com.calletro.player.audio.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.calletro.app.CustomApplication;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.services.MediaService;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.server.ConnectionManager;
import com.calletro.util.server.HttpTask;
import com.calletro.util.server.ServerUtil;
import com.devbrackets.android.playlistcore.event.MediaProgress;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

import org.ini4j.Config;
import org.ini4j.Ini;
import org.ini4j.Profile;

public class TrackManager implements PlaylistListener<MediaItem>, ProgressListener {

    private static TrackManager sharedInstance = null;
    protected PlaylistManager playlistManager = null;
    private boolean isAnalyticsEnabled = true;
    private CurrentMediaItemContext currentMediaItemContext = new CurrentMediaItemContext();

    /**
     * Returns null until one of the init methods has run.
     */
    public static TrackManager getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Shares the new PlaylistManager with MediaService through its static field, so the service
     * and this manager drive the same playlist.
     */
    public static void init() {
        TrackManager trackManager = new TrackManager();
        trackManager.playlistManager = new PlaylistManager();
        MediaService.playlistManager = trackManager.playlistManager;
        sharedInstance = trackManager;
    }

    /**
     * This injection variant, unlike init(), does not hand the PlaylistManager to MediaService.
     */
    public static void init(TrackManager trackManager, PlaylistManager playlistManager, boolean isAnalyticsEnabled) {
        sharedInstance = trackManager;
        sharedInstance.playlistManager = playlistManager;
        sharedInstance.isAnalyticsEnabled = isAnalyticsEnabled;
    }

    public void forceClose() {
        playlistManager.invokeStop();
    }

    public void addTrack(MediaItem mediaItem) {
        if (mediaItem.state == null) {
            mediaItem.state = MediaItem.State.IDLE;
        }

        // Only an IDLE item (a null state counts as IDLE) starts loading. An item that is LOADING,
        // PLAYING, ENDED or in another state is ignored until resetTrack sets it back to IDLE.
        if (mediaItem.state == MediaItem.State.IDLE) {
            // initiate an empty context
            cleanupCurrentMediaItem();

            // create new media item context
            currentMediaItemContext.mediaItem = mediaItem;
            // The helper captures mediaItem when it is built, so it must be created after the item
            // is stored in the context. The cleanup above has already sent analytics for the
            // previous item.
            currentMediaItemContext.createPlayerAnalyticsHelper();
            currentMediaItemContext.playerAnalyticsHelper.isAnalyticsEnabled = isAnalyticsEnabled;

            mediaItem.state = MediaItem.State.LOADING;

            // notify listeners with the current status
            notifyPlaylistUpdatedEvent();
            notifyMediaItemStateChangedEvent();
            notifyMediaItemProgressUpdatedEvent();

            // Runs after the item is marked LOADING and the listeners are notified; for a .pls URL
            // the download then continues asynchronously.
            tryParseMultiStreamContainer(mediaItem);
        }
    }

    public void resetTrack(MediaItem mediaItem) {
        mediaItem.state = MediaItem.State.IDLE;
    }

    public MediaItem getCurrentMediaItem() {
        return currentMediaItemContext.mediaItem;
    }

    public MediaProgress getCurrentMediaItemProgress() {
        return currentMediaItemContext.progress;
    }

    public void togglePlay() {
        playlistManager.invokePausePlay();
    }

    public void startSeeking() {
        playlistManager.invokeSeekStarted();
    }

    public void endSeeking(int newPosition) {
        playlistManager.invokeSeekEnded(newPosition);
    }

    public boolean isMediaItemCurrent(MediaItem mediaItem) {

        MediaItem currentMediaItem = currentMediaItemContext.mediaItem;

        // Compares resolved URLs from getMediaUrl, not object identity; for a .pls item that has
        // moved to an internal stream, this is the stream URL. Returns false when either item or
        // the current URL is null.
        if (currentMediaItem != null && currentMediaItem.getMediaUrl() != null && mediaItem != null) {
            return currentMediaItem.getMediaUrl().equals(mediaItem.getMediaUrl());
        } else {
            return false;
        }
    }

    public boolean isMediaItemResumable(MediaItem mediaItem) {
        // A null state counts as resumable.
        return (mediaItem.state != MediaItem.State.ENDED && mediaItem.state != MediaItem.State.ERROR);
    }

    /**
     * Ignored when no item is current, because the helper exists only between addTrack and
     * cleanup.
     */
    public void addAnalyticsParameter(String key, Object value) {
        PlayerAnalyticsHelper playerAnalyticsHelper = currentMediaItemContext.playerAnalyticsHelper;
        if (playerAnalyticsHelper != null) {
            playerAnalyticsHelper.addParameter(key, value);
        }
    }

    private void tryParseMultiStreamContainer(MediaItem mediaItem) {
        // Drop streams resolved on an earlier load, so the suffix is read from the item's own URL.
        mediaItem.internalStreamUrls = null;
        String mediaUrl = mediaItem.getMediaUrl();

        String suffix = null;
        // Example: a URL ending in radio.PLS gives the suffix .PLS, which matches without regard
        // to case. A URL with no dot, or one ending in .pls?x=1, is connected directly.
        int lastIndexOfDot = mediaUrl != null ? mediaUrl.lastIndexOf(".") : -1;

        if (lastIndexOfDot >= 0)
        {
            suffix = mediaUrl.substring(lastIndexOfDot);
        }

        boolean isPlsPlaylist = (suffix != null && suffix.equalsIgnoreCase(".pls"));

        if (isPlsPlaylist) {
            handlePls(mediaItem);
        } else {
            mediaItem.internalStreamUrls = null;
            connectMediaItem(mediaItem);
        }
    }

    /**
     * Asynchronous. On an HTTP failure, a parse failure or no file entries, connectMediaItem is
     * never called and the item is set to ERROR.
     */
    private void handlePls(final MediaItem mediaItem) {
        final TrackManager self = this;

        HttpTask httpTask = new HttpTask(mediaItem.getMediaUrl(), HttpTask.ActionType.GET, null, null, ServerUtil.EncodingFormat.Default, new AsyncTaskListener<String>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(String result) {
                try {
                    InputStream inputStream = new ByteArrayInputStream(result.getBytes());

                    Config config = new Config();

                    // Lowercasing sections and options lets [Playlist] and File1 match the lookups
                    // for playlist and file below.
                    config.setLowerCaseOption(true);
                    config.setLowerCaseSection(true);

                    Ini plsPlaylist = new Ini();

                    plsPlaylist.setConfig(config);
                    plsPlaylist.load(inputStream);

                    ArrayList<String> internalStreams = new ArrayList<>();

                    // A missing playlist section returns null and the loop then throws, which the
                    // catch below turns into failPls; a null result does the same.
                    Profile.Section sections = plsPlaylist.get("playlist");

                    // entries are named "file" or "file<n>" with n > 0
                    for (String key : sections.keySet()) {
                        boolean isPlaylistEntry = false;

                        if (key.startsWith("file")) {
                            // Examples: file and file3 are entries; file0, file-1 and filex are
                            // not.
                            if (key.length() <= 4) {
                                isPlaylistEntry = true;

                            } else {
                                String strIndex = key.substring(4);
                                isPlaylistEntry = false;

                                try {
                                    int index = Integer.parseInt(strIndex);
                                    isPlaylistEntry = index > 0;

                                } catch (NumberFormatException e) {
                                }
                            }
                        }

                        if (isPlaylistEntry) {
                            String fileUrl = sections.get(key);

                            if (fileUrl != null) {
                                internalStreams.add(fileUrl);
                            }
                        }
                    }

                    if (internalStreams.size() > 0) {
                        // If another item became current during the download, the result is
                        // dropped silently, and the item is neither connected nor marked ERROR.
                        if (self.currentMediaItemContext.mediaItem == mediaItem) {
                            mediaItem.internalStreamUrls = internalStreams;
                            mediaItem.internalStreamIndex = 0;

                            self.connectMediaItem(mediaItem);
                        }
                    } else {
                        // Here failPls runs even if the item is no longer current; in that case it
                        // only marks the item ERROR.
                        self.failPls(mediaItem);
                    }

                } catch (Exception e) {
                    self.failPls(mediaItem);
                }
            }

            @Override
            public void handleException(Exception e) {
                self.failPls(mediaItem);
            }
        });

        httpTask.setHttpClient(ConnectionManager.getGeneralClient());
        httpTask.execute();
    }

    private void failPls(MediaItem mediaItem) {
        // The context is cleared only when it still belongs to this item, so a late failure does
        // not tear down a newer track's context.
        if (currentMediaItemContext.mediaItem == mediaItem) {
            cleanupCurrentMediaItem();
        }
        mediaItem.state = MediaItem.State.ERROR;
        notifyMediaItemStateChangedEvent();
    }

    private void connectMediaItem(MediaItem mediaItem) {
        ArrayList<MediaItem> mediaList = new ArrayList<>();
        mediaList.add(mediaItem);

        // Listeners are registered on each connect and removed by cleanupCurrentMediaItem;
        // handleStreamError replays without registering them again.
        playlistManager.registerPlaylistListener(TrackManager.this);
        playlistManager.registerProgressListener(TrackManager.this);
        // The library's playlist holds just this one item, so index 0 is the only valid position.
        playlistManager.setParameters(mediaList, 0);
        playlistManager.play(0, false);
    }

    private MediaItem.State handleStreamError(MediaItem mediaItem) {
        MediaItem.State state = MediaItem.State.ERROR;

        // Example with 3 streams: an error at index 0 moves to index 1 and replays, and
        // getMediaUrl now returns the second URL. An error at index 2 fails the check 2 + 1 < 3
        // and ends in ERROR with the context cleared.
        if (mediaItem.internalStreamUrls != null && (mediaItem.internalStreamIndex + 1) < mediaItem.internalStreamUrls.size()) {
            mediaItem.internalStreamIndex++;
            state = MediaItem.State.LOADING;
            playlistManager.play(0, false);

        } else {
            cleanupCurrentMediaItem();
        }

        return state;
    }

    private void cleanupCurrentMediaItem() {
        // Unregistering first stops further callbacks from touching a context that is being
        // cleared.
        playlistManager.unRegisterPlaylistListener(this);
        playlistManager.unRegisterProgressListener(this);

        // send analytics for the current mediaItem
        if (currentMediaItemContext.playerAnalyticsHelper != null) {
            // Sends the event immediately, which also cancels any pending pause timer.
            currentMediaItemContext.playerAnalyticsHelper.sendAnalytics();
            currentMediaItemContext.playerAnalyticsHelper = null;
        }

        currentMediaItemContext.mediaItem = null;
        currentMediaItemContext.progress = null;
    }

    @Override
    public boolean onPlaylistItemChanged(MediaItem currentItem, boolean hasNext, boolean hasPrevious) {
        notifyPlaylistUpdatedEvent();
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(PlaylistServiceCore.PlaybackState playbackState) {
        // Read before the switch so that, after STOPPED or a final ERROR clears the context, the
        // old item still receives its new state.
        MediaItem mediaItem = currentMediaItemContext.mediaItem;

        if (mediaItem != null) {
            MediaItem.State currentItemState = mediaItem.state;
            MediaItem.State newItemState;

            switch (playbackState) {

                case RETRIEVING:
                case PREPARING:
                case SEEKING:
                    newItemState = MediaItem.State.LOADING;
                    break;

                case PLAYING:
                    newItemState = MediaItem.State.PLAYING;
                    // Resuming cancels the delayed send started by an earlier pause.
                    currentMediaItemContext.playerAnalyticsHelper.cancelTimer();
                    break;

                case PAUSED:
                    newItemState = MediaItem.State.PAUSED;
                    // If the pause lasts ten seconds without resuming, the analytics event for
                    // this item is sent.
                    currentMediaItemContext.playerAnalyticsHelper.startTimer();
                    break;

                case STOPPED:
                    newItemState = MediaItem.State.ENDED;
                    cleanupCurrentMediaItem();
                    break;

                case ERROR:
                    newItemState = handleStreamError(mediaItem);
                    break;

                default:
                    newItemState = currentItemState;
            }

            // Listeners are notified only on an actual change, so repeated PLAYING callbacks do
            // not rebroadcast.
            if (currentItemState != newItemState) {
                mediaItem.state = newItemState;
                notifyMediaItemStateChangedEvent();
            }
        }

        return true;
    }

    @Override
    public boolean onProgressUpdated(MediaProgress currentProgress) {
        // if the mediaItem is null then we should skip this call (we won't be able to access or update the current media item)
        if (currentMediaItemContext.mediaItem != null) {
            // Stored for getCurrentMediaItemProgress and forwarded so the analytics event can
            // report duration and position.
            currentMediaItemContext.progress = currentProgress;
            currentMediaItemContext.playerAnalyticsHelper.updateMediaProgress(currentProgress);
            notifyMediaItemProgressUpdatedEvent();
        }

        return true;
    }

    private void notifyPlaylistUpdatedEvent() {
        // The broadcasts carry only the action string, so receivers read the details from the
        // shared instance.
        Intent intent = new Intent(Events.PLAYLIST_UPDATED);
        LocalBroadcastManager.getInstance(CustomApplication.getAppContext()).sendBroadcast(intent);
    }

    private void notifyMediaItemStateChangedEvent() {
        Intent intent = new Intent(Events.MEDIA_ITEM_STATE_CHANGED);
        LocalBroadcastManager.getInstance(CustomApplication.getAppContext()).sendBroadcast(intent);
    }

    private void notifyMediaItemProgressUpdatedEvent() {
        Intent intent = new Intent(Events.MEDIA_ITEM_PROGRESS_UPDATED);
        LocalBroadcastManager.getInstance(CustomApplication.getAppContext()).sendBroadcast(intent);
    }

    public interface Events {
        String PLAYLIST_UPDATED = "PLAYLIST_UPDATED";
        String MEDIA_ITEM_STATE_CHANGED = "MEDIA_ITEM_STATE_CHANGED";
        String MEDIA_ITEM_PROGRESS_UPDATED = "MEDIA_ITEM_PROGRESS_UPDATED";
    }

    /**
     * Per-track state owned by the manager; all three fields are null between a cleanup and the
     * next addTrack.
     */
    private class CurrentMediaItemContext {
        MediaItem mediaItem = null;
        MediaProgress progress = null;
        PlayerAnalyticsHelper playerAnalyticsHelper;

        void createPlayerAnalyticsHelper() {
            playerAnalyticsHelper = new PlayerAnalyticsHelper(mediaItem);
        }
    }
}
