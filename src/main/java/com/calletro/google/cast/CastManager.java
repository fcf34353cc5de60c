/*
 * Ties the shared Cast framework context to one screen: it shows or hides a media route button as
 * cast devices come and go, and it hands the current playback over to a receiver. The constructor
 * registers the instance as a lifecycle observer. After that, resume() attaches the cast-state and
 * session listeners and pause() detaches them, so no button changes or session events arrive while
 * the screen is paused. When a session starts and the hosting context is a Player, startCasting
 * builds MediaInfo from that player's Playable, loads it at the player's current position, opens
 * the expanded controls, and the player activity finishes.
 */
package com.calletro.google.cast;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

import com.calletro.model.APModel;
import com.calletro.player.Player;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

public class CastManager implements LifecycleObserver, CastStateListener {

    /**
     * The account extension stored under this key becomes the poster image URL in the cast
     * metadata, when it is present.
     */
    public static String CAST_CMS_IMAGE_KEY = "chromecast_poster";

    private final CastContext castContext;
    private final Context context;
    private final SessionManagerListener<CastSession> sessionListener;
    /**
     * This is null until initCastButton runs, and updateCastButtonVisibility does nothing while it
     * is null, so cast-state changes before then are dropped.
     */
    private MediaRouteButton castButton;

    public CastManager(Context context, Lifecycle lifecycle) {
        this.context = context;
        // The shared instance is fetched with the application context. The context passed in is
        // kept separately, for setting up the button and for starting activities.
        castContext = CastContext.getSharedInstance(context.getApplicationContext());

        sessionListener = new CastSessionListener();

        // Because of this registration, the owner's lifecycle drives resume and pause. If the
        // owner is already resumed, the lifecycle sends ON_RESUME at once and the listeners are
        // attached.
        lifecycle.addObserver(this);
    }

    public void initCastButton(MediaRouteButton castButton) {
        this.castButton = castButton;
        CastButtonFactory.setUpMediaRouteButton(context, castButton);
        // The button is set from the current state right away, because onCastStateChanged reports
        // only later changes and only while the screen is resumed.
        updateCastButtonVisibility(castContext.getCastState());
    }

    private void updateCastButtonVisibility(int castState) {
        if (castButton != null) {
            // Any state other than NO_DEVICES_AVAILABLE shows the button, for example not
            // connected, connecting or connected.
            if (castState == CastState.NO_DEVICES_AVAILABLE) {
                castButton.setVisibility(View.GONE);
            } else {
                castButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The title uses APModel.getName when the playable is an APModel and getPlayableName
     * otherwise. The subtitle is always the playable description. The poster comes from the
     * account extension rather than the playable, so every item cast carries the same image.
     */
    private static MediaMetadata buildMetadata(Playable playable) {
        MediaMetadata movieMetadata;
        movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        String name = playable.getPlayableName();

        if (playable instanceof APModel) {
            name = ((APModel) playable).getName();
        }

        movieMetadata.putString(MediaMetadata.KEY_TITLE, name);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, playable.getPlayableDescription());

        Object poster = AppData.getAPAccount().getExtension(CAST_CMS_IMAGE_KEY);
        if (poster != null) {
            // String.valueOf turns whatever object the extension holds into the URI text.
            movieMetadata.addImage(new WebImage(Uri.parse(String.valueOf(poster))));
        }

        return movieMetadata;
    }

    /**
     * The content URL becomes the media content id, which startCasting compares with the
     * receiver's current item. The int duration is widened to long without any scaling.
     */
    private static MediaInfo buildMediaInfo(int duration, Playable playable) {
        int streamType = playable.isLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;

        return new MediaInfo.Builder(playable.getContentVideoURL())
                .setStreamType(streamType)
                .setContentType("video/mp4")
                .setMetadata(buildMetadata(playable))
                .setStreamDuration((long) duration)
                .build();
    }

    /**
     * Returns null when the "chromecast_app_id" extension is missing or empty. In that case
     * CastOptionsProvider falls back to its fixed id.
     */
    public static String getReceiverAppId() {
        String id = (String) AppData.getAPAccount().getExtension("chromecast_app_id");
        if (StringUtil.isEmpty(id)) {
            id = null;
        }

        return id;
    }

    /**
     * Returns true only while a session exists and reports itself connected. A session that is
     * still connecting gives false.
     */
    public boolean shouldPlayWithCast() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        return session != null && session.isConnected();
    }

    /**
     * Reads the current session and its remote client without checks, so it relies on a connected
     * session, as in onSessionStarted after shouldPlayWithCast.
     */
    public void startCasting(Player player) {
        CastSession s = castContext.getSessionManager().getCurrentCastSession();
        final RemoteMediaClient remoteMediaClient = s.getRemoteMediaClient();

        // open the expanded controls on the first callback, then stop listening
        final RemoteMediaClient.Listener listener = new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                launchExpandedControls();
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {

            }

            @Override
            public void onQueueStatusUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        };

        MediaQueueItem queueItem = remoteMediaClient.getCurrentItem();
        // If the receiver is already playing the same content URL, nothing is reloaded and only
        // the controls open. Otherwise the listener is added before load, so the first status
        // update after the request opens the controls and then unregisters the listener.
        if (queueItem != null && queueItem.getMedia().getContentId().equals(player.getPlayable().getContentVideoURL())) {
            launchExpandedControls();
        } else {
            remoteMediaClient.addListener(listener);
            // Autoplay is on and the start position is the local player's current position, so
            // playback continues on the receiver from where it was on the device.
            remoteMediaClient.load(buildMediaInfo(player.getDuration(), player.getPlayable()), true, player.getCurrentPosition());
        }
    }

    private void launchExpandedControls() {
        Intent intent = new Intent(context, ExpandedControlsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCastStateChanged(int castState) {
        updateCastButtonVisibility(castState);
    }

    /**
     * The generated lifecycle adapter calls this on ON_RESUME. Together with pause, it keeps both
     * listeners attached only while the screen is in the foreground.
     */
    @android.arch.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void resume() {
        castContext.addCastStateListener(this);
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
    }

    @android.arch.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void pause() {
        castContext.removeCastStateListener(this);
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
    }

    private class CastSessionListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarting(CastSession session) {

        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            // The hand-off happens only when the hosting context is a Player activity; on other
            // screens the manager just drives the button.
            if (context instanceof Player) {
                if (shouldPlayWithCast()) {
                    Player player = (Player) context;
                    startCasting(player);
                    // The local player is closed after the hand-off, leaving the receiver and the
                    // expanded controls to carry on playback.
                    player.finish();
                }
            }
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {

        }

        @Override
        public void onSessionEnding(CastSession session) {

        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {

        }

        @Override
        public void onSessionEnded(CastSession session, int error) {

        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {

        }

        @Override
        public void onSessionSuspended(CastSession session, int error) {

        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {

        }
    }
}
