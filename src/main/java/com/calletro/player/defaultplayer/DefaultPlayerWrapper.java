/*
 * Plays playables inline in a list cell through a GmfPlayer, and hands off to the full-screen
 * player activity. Inline playback goes attachInline → playInline → loadPlayable. loadPlayable
 * gets a content URL from the playable itself, from VideoUrlCache, or from an async PlayerLoader.
 * setupVideo then builds the VideoInfo and ad URL, and setupPlayer creates and starts the
 * GmfPlayer. Every state change goes through setPlayerState, which publishes it to subscribers.
 * attachInline must run before playback, because setupPlayer binds the player to the cell view it
 * creates and casts the context to an Activity.
 */
package com.calletro.player.defaultplayer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calletro.R;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.controller.PlayerLoader;
import com.calletro.model.APChannel;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.player.Player;
import com.calletro.player.PlayerLoaderI;
import com.calletro.player.defaultplayer.gmf.GmfPlayer;
import com.calletro.player.defaultplayer.gmf.cache.VideoUrlCache;
import com.calletro.player.defaultplayer.gmf.layeredvideo.PlaybackControlLayer;
import com.calletro.player.defaultplayer.gmf.model.VideoInfo;
import com.calletro.player.defaultplayer.gmf.view.VideoCellView;
import com.calletro.plugin_manager.advertisement.AdManager;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.ui.ShareDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;
import com.calletro.msgbroker.APBrokerNotificationTypes;

public class DefaultPlayerWrapper extends BasePlayer implements PlayerContract {

    /**
     * Plugin configuration key read in setupConfiguration; its value is parsed with
     * Boolean.parseBoolean, so any text other than a case-insensitive "true" turns inline
     * auto-play off.
     */
    private static final String KEY_CONFIG_INLINE_AUTO_PLAY = "inline_auto_play";

    /**
     * Static, so it is shared by every wrapper: it holds the last wrapper that attached inline,
     * and a lazy player uses it to stop and detach that wrapper before taking its place.
     */
    private static DefaultPlayerWrapper currentInline;

    private VideoCellView mVideoCellView;
    private GmfPlayer mGmfPlayer;
    private State mCurrentState = State.DetachedFromCell;
    /**
     * Each state passed to setPlayerState is emitted here; being a PublishSubject, it gives a new
     * subscriber only later states, not the current one.
     */
    private PublishSubject<State> statePublishSubject = PublishSubject.create();
    /**
     * Index into getPlayableList for next/previous navigation; starts at 0, so the first playable
     * counts as current.
     */
    private int mCurrentPlayableIndex;
    private VideoInfo mCurrentVideo;
    private Playable mCurrentPlayable;
    private PlayableConfiguration mPlayableConfiguration;
    private String mBroadcasterId;
    /**
     * Only overwritten when setupVideo finds a configured ad or a preroll URL; otherwise the
     * previous playable's ad URL stays and is handed to the next GmfPlayer.
     */
    private String mCurrentImaAdUrl;
    private ViewGroup videoContainerView;
    /**
     * Last configuration given to playInFullscreen or playInline; setPlaybackPosition consumes its
     * start time by resetting it to 0 after seeking.
     */
    private PlayableConfiguration configuration;

    /**
     * Held only for callers of setPlayerOnHold and isPlayerOnHold; no other code in this class
     * reads it.
     */
    private boolean videoOnHold = false;
    /**
     * Last progress reported by onGoToFullscreen; startPlayer resumes from it only when no
     * configuration is set and the value is above 0.
     */
    private int mCurrentPostion = 0;

    /**
     * Besides deciding whether attachInline evicts the previous inline player, it makes the video
     * start with audio in setupVideo.
     */
    private boolean mIsLazyPlayer = false;
    private boolean mIsInlineAutoPlay = true;

    @Override
    public void init(Context context) {
        super.init(context);
        setupConfiguration();
    }

    @Override
    public void init(List<Playable> playables, Context context) {
        super.init(playables, context);
        setupConfiguration();
    }

    /**
     * Runs after the base init in both init overloads, so the auto-play flag is settled before
     * attachInline passes it to the cell view.
     */
    private void setupConfiguration(){
        Map<String, String> params = getPluginConfigurationParams();
        if(params != null){
            // Example: params {"inline_auto_play":"false"} give false, and params without the key
            // give true; null params leave the field at its default of true.
            mIsInlineAutoPlay = (params.containsKey(KEY_CONFIG_INLINE_AUTO_PLAY)) ? Boolean.parseBoolean(params.get(KEY_CONFIG_INLINE_AUTO_PLAY)) : Boolean.TRUE;
        }
    }

    @Override
    public PlayerContract.PlayerType getPlayerType() {
        return PlayerContract.PlayerType.Default;
    }

    @Override
    public void playInFullscreen(PlayableConfiguration playableConfiguration, int playableConfigurationIndex, Context context) {
        /*
         * start ad player if ad available and play playable afterwards
         * if no ad - start player
         * */
        configuration = playableConfiguration;

        // The ad call returns true when it took over playback; startPlayer then does not run here.
        // More than one playable counts as a playlist.
        if (!AdManager.displayAdIfAvailable(context, getFirstPlayable(), playableConfiguration, playableConfigurationIndex)) {
            startPlayer(playableConfigurationIndex, context, getPlayableList().size() > 1);
        }
    }

    private void startPlayer(int playableConfigurationIndex, Context context, boolean isPlaylist) {
        Playable playable;

        // onGoToFullscreen re-inits the current player with the inline playable just before
        // calling this, so this branch picks that playable.
        if (PlayersManager.getCurrentPlayer() != null) {
            playable = PlayersManager.getCurrentPlayer().getFirstPlayable();
        } else {
            playable = getFirstPlayable();
        }

        // The playlist path passes the whole list and ignores both the configuration times and the
        // saved position.
        if (isPlaylist) {
            Player.startPlayerActivity(context, getPlayableList().toArray(new Playable[getPlayableList().size()]), playableConfigurationIndex);
        } else {
            // Order of precedence: configuration start and end times, then a saved position above
            // 0, then a plain start. Example: configuration null and mCurrentPostion 42 resumes at
            // 42.
            if(configuration != null) {
                Player.startPlayerActivity(context, playable, playableConfigurationIndex, configuration.getStartTime(), configuration.getEndTime());
            } else if(mCurrentPostion > 0){
                Player.startPlayerActivity(context, playable, playableConfigurationIndex, mCurrentPostion);
            } else {
                Player.startPlayerActivity(context, playable, playableConfigurationIndex);
            }
        }
    }

    @Override
    public void attachInline(ViewGroup viewGroup) {
        // Only a lazy player evicts the previous inline player; the static may also point at this
        // same wrapper if it attaches twice.
        if (currentInline != null && mIsLazyPlayer) {
            currentInline.stopInline();
            currentInline.removeInline(currentInline.videoContainerView);
        }

        mVideoCellView = new VideoCellView(viewGroup.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewGroup.addView(mVideoCellView, layoutParams);

        // The cell view gets the auto-play flag before AttachedToCell is published.
        setupVideoCellView();
        setPlayerState(State.AttachedToCell);

        // Kept so that eviction by another lazy player, or a tablet return from fullscreen, can
        // remove the cell from the right container.
        videoContainerView = viewGroup;
        currentInline = this;
    }

    @Override
    public void removeInline(ViewGroup viewGroup) {
        if (mVideoCellView != null) {
            // This unregisters this wrapper's own cell view.
            APMessageBroker.getInstance().removeListener(APBrokerNotificationTypes.SWIPE_PAGE_EVENT, mVideoCellView);
        }

        viewGroup.removeView(mVideoCellView);
        setPlayerState(State.DetachedFromCell);
    }

    @Override
    public void playInline(PlayableConfiguration playableConfiguration) {
        configuration = playableConfiguration;

        // If we are already playing this
        if (getFirstPlayable() == mCurrentPlayable && mCurrentState == State.Playing) {
            setPlaybackPosition(playableConfiguration);
        } else if (!isAdPlaying()) {
            mCurrentPlayable = getFirstPlayable();
            setPlayerState(State.LoadingPlayable);
            loadPlayable();
        }
    }

    @Override
    public void stopInline() {
        // The state is published first, so observers see Stop even when no GmfPlayer was ever
        // created.
        setPlayerState(State.Stop);
        if (mGmfPlayer != null) {
            mGmfPlayer.release();
        }
    }

    @Override
    public void pauseInline() {
        setPlayerState(State.Paused);
        if (mGmfPlayer != null) {
            mGmfPlayer.pause();
            mGmfPlayer.setActive(false);
            mGmfPlayer.setAdState(GmfPlayer.AdState.Paused);
        }
    }

    @Override
    public void resumeInline() {
        // do nothing
    }

	/* GMF related methods */

    private void setupVideoCellView() {
        mVideoCellView.setIsInlineAutoPlay(mIsInlineAutoPlay);
    }

    @Override
    public void setPlayerState(State playerState) {
        // No check for repeats: publishing the same state twice emits it twice.
        mCurrentState = playerState;
        statePublishSubject.onNext(mCurrentState);
    }

    public Observable<State> getStateObservable() {
        return statePublishSubject;
    }

    private boolean isNextAvailable() {
        // Example: with 3 playables and index 2, the check 3 < 3 fails, so there is no next video.
        return isPlayList() && mCurrentPlayableIndex + 1 < getPlayableList().size();
    }

    private boolean isPreviousAvailable() {
        return isPlayList() && mCurrentPlayableIndex - 1 >= 0;
    }

    /**
     * Moves the index and reloads through the same URL lookup as playInline, without publishing
     * LoadingPlayable.
     */
    private void goToNextVideo() {
        if (isNextAvailable()) {
            mCurrentPlayableIndex++;
            mCurrentPlayable = getPlayableList().get(mCurrentPlayableIndex);
            loadPlayable();
        }
    }

    private void goToPreviousVideo() {
        if (isPreviousAvailable()) {
            mCurrentPlayableIndex--;
            mCurrentPlayable = getPlayableList().get(mCurrentPlayableIndex);
            loadPlayable();
        }
    }

    private boolean isPlayList() {
        return getPlayableList().size() > 1;
    }

    private void loadPlayable() {

        // we have the contentVideoUrl already
        if (StringUtil.isNotEmpty(mCurrentPlayable.getContentVideoURL())) {
            setupVideo(mCurrentPlayable);
        } else {

            // maybe we have the playable in the url cache
            Playable cachedPlayable = VideoUrlCache.getPlayableForStreamId(mCurrentPlayable.getPlayableId());

            if (cachedPlayable != null) {
                setupVideo(cachedPlayable);
            } else {

                // we need to load APModel and get the contentVideoUrl and then play it
                mBroadcasterId = AppData.getProperty("broadcasterId");
                // Asynchronous: the loader reports back through mPlayerLoaderCB, whose
                // onItemLoaded calls setupVideo; it reads the playable and item id from that
                // callback.
                new PlayerLoader(mPlayerLoaderCB, mBroadcasterId).loadItem();
            }
        }
    }

    private void setupPlayer() {
        // Playing is published before the player exists, so isPlayerPlaying reports true while the
        // GmfPlayer is still being built.
        setPlayerState(State.Playing);

        // Stop previous player only (if we have one)
        if (mGmfPlayer != null) {
            mGmfPlayer.release();
        }

        // The cast requires the context to be an Activity, and mVideoCellView must already exist
        // from attachInline.
        mGmfPlayer = new GmfPlayer((Activity) getContext(), mVideoCellView, mCurrentVideo, mCurrentImaAdUrl, mCurrentPlayable);
        mGmfPlayer.setFullscreenCallback(mFullscreenCB);

        mGmfPlayer.addActionButton(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_share), "Share", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mGmfPlayer != null) {
                    mGmfPlayer.pause();
                }
                // The shared link is the first playable's public page URL plus "?" and the snippet
                // parameters built for 0 and 0, even when navigation has moved to another
                // playable.
                ShareDialog.showCaptureVideoShareDialog((Activity) getContext(), getFirstPlayable().getPublicPageURL() + "?" + UrlSchemeUtil.addSnippestParams(0, 0), getFirstPlayable().getPlayableName(), null);
            }
        });

        mGmfPlayer.start();

        mVideoCellView.setStreamPlayer(mGmfPlayer);
        mVideoCellView.setPlayerContract(this);

        //Log analytics event
        Map<String, String> analyticsInfoMap = mCurrentPlayable.getAnalyticsParams();
        analyticsInfoMap.put("View", "Inline Player");
        // The event name depends on whether the playable is live: "Play Channel" for live, "Play
        // VOD Item" otherwise.
        AnalyticsAgentUtil.logTimedEvent((mCurrentPlayable.isLive() ? "Play Channel" : "Play VOD Item"), analyticsInfoMap);

        // Runs after start so the seek applies to the new player.
        setPlaybackPosition(configuration);
    }

    private void setupVideo(Playable playable) {
        mCurrentPlayable = playable;
        // An ad extension named in the configuration wins unless that configuration says to skip
        // ads; otherwise the playable's preroll URL is used when it is not empty.
        if (configuration != null && configuration.getAdsConfiguration() != null && !configuration.getAdsConfiguration().isSkipAd()) {

            mCurrentImaAdUrl = (String) AppData.getAPAccount().getExtension(configuration.getAdsConfiguration().getExtensionName());

        } else if (mCurrentPlayable != null && !StringUtil.isEmpty(mCurrentPlayable.getPrerollVideoURL())) {
            mCurrentImaAdUrl = mCurrentPlayable.getPrerollVideoURL();
        }

        mCurrentVideo = new VideoInfo(mCurrentPlayable.getContentVideoURL(), (mCurrentPlayable.getPlayableId()), mCurrentPlayable.isLive(), mIsInlineAutoPlay, mCurrentPlayable.getPlayableName());
        mCurrentVideo.setStartWithAudio(mIsLazyPlayer);
        // Cache the playable by its stream id
        VideoUrlCache.cachePlayableForStreamId(mCurrentPlayable.getPlayableId(), mCurrentPlayable);

        // Start the player with the url
        setupPlayer();
    }

    /* Helper Methods */

    public static String getCalletroModelID(Playable playable) {
        // Returns null for any playable that is not an APVodItem or APChannel.
        return DefaultPlayerWrapper.isCalletroModel(playable) ? ((APModel) playable).getId() : null;
    }

    public static boolean isCalletroModel(Playable playable) {
        return playable instanceof APVodItem || playable instanceof APChannel;
    }

    /* Callbacks */

    PlaybackControlLayer.FullscreenCallback mFullscreenCB = new PlaybackControlLayer.FullscreenCallback() {

        @Override
        public void onGoToFullscreen(int progress) {
            // Re-inits the current player with just the inline playable, which startPlayer then
            // reads.
            PlayersManager.getCurrentPlayer().init(Collections.singletonList(mCurrentPlayable), getContext());
            // This is stored before startPlayer so the progress is used as the resume position,
            // through the configuration's start time when one is set.
            mCurrentPostion = progress;
            if (configuration != null) {
                configuration.setStartTime(progress);
            }
            // Passing false forces the single-playable path, even when this wrapper holds a list.
            startPlayer(-777, getContext(), false);

            // Log
            AnalyticsAgentUtil.logFullscreenPressed(progress);
        }

        @Override
        public void onReturnFromFullscreen(boolean isTabletPlayer) {
            // Only the tablet player detaches the inline cell on return; otherwise the cell stays
            // attached.
            if (isTabletPlayer) {
                removeInline(videoContainerView);
            }
        }
    };

    private PlayerLoaderI mPlayerLoaderCB = new PlayerLoaderI() {

        @Override
        public void onItemLoaded(Playable loadedPlayable) {
            setupVideo(loadedPlayable);
        }

        @Override
        public void showMediaErroDialog() {
            // The toast is posted through runOnUiThread; when the context is not an Activity,
            // nothing is shown.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "Error downloading VOD item from CMS", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        public boolean isFinishing() {
            // A context that is not an Activity is treated as not finishing.
            return (getContext() instanceof Activity) ? ((Activity) getContext()).isFinishing() : false;
        }

        @Override
        public Playable getPlayable() {
            return mCurrentPlayable;
        }

        @Override
        public String getItemId() {
            return DefaultPlayerWrapper.getCalletroModelID(mCurrentPlayable);
        }
    };

    @Override
    public boolean isPlayerOnHold() {
        return videoOnHold;
    }

    @Override
    public void setPlayerOnHold(boolean isVideoOnHold) {
        videoOnHold = isVideoOnHold;
    }

    @Override
    public boolean isPlayerPlaying() {
        return mCurrentState == State.Playing;
    }

    @Override
    public void setIsLazyLoadedPlayer(boolean isLazyLoadedPlayer) {
        mIsLazyPlayer = isLazyLoadedPlayer;
    }

    @Override
    public boolean isLazyLoadedPlayer() {
        return mIsLazyPlayer;
    }

    @Override
    public boolean isAdPlaying() {
        // With no GmfPlayer yet, no ad counts as playing, so playInline may load.
        return mGmfPlayer != null && GmfPlayer.AdState.Playing.equals(mGmfPlayer.getAdState());
    }

    private void setPlaybackPosition(final PlayableConfiguration playableConfiguration) {
        // The start time is used only once: it is reset to 0 before seeking, so replaying the same
        // configuration does not seek again. Example: a start time of 30 seeks to 30 and leaves
        // the configuration at 0.
        if(playableConfiguration != null) {
            int time = playableConfiguration.getStartTime();
            if(time > 0) {
                playableConfiguration.setStartTime(0);
                mGmfPlayer.setPlaybackPosition(time);
            }
        }
    }
}
