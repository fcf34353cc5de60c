package com.calletro.google.cast;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.c;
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
import com.google.android.gms.cast.framework.b;
import com.google.android.gms.cast.framework.d;
import com.google.android.gms.cast.framework.i;
import com.google.android.gms.common.images.WebImage;

public class CastManager implements c, d {

    public static String CAST_CMS_IMAGE_KEY = "chromecast_poster";

    private final b castContext;
    private final Context context;
    private final i<com.google.android.gms.cast.framework.c> sessionListener;
    private MediaRouteButton castButton;

    public CastManager(Context context, Lifecycle lifecycle) {
        this.context = context;
        castContext = b.a(context.getApplicationContext());

        sessionListener = new CastSessionListener();

        lifecycle.a(this);
    }

    public void initCastButton(MediaRouteButton castButton) {
        this.castButton = castButton;
        com.google.android.gms.cast.framework.a_2.a(context, castButton);
        updateCastButtonVisibility(castContext.d());
    }

    private void updateCastButtonVisibility(int castState) {
        if (castButton != null) {
            if (castState == CastState.NO_DEVICES_AVAILABLE) {
                castButton.setVisibility(View.GONE);
            } else {
                castButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private static MediaMetadata buildMetadata(Playable playable) {
        MediaMetadata movieMetadata;
        movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        String name = playable.getPlayableName();

        if (playable instanceof APModel) {
            name = ((APModel) playable).getName();
        }

        movieMetadata.a(MediaMetadata.KEY_TITLE, name);
        movieMetadata.a(MediaMetadata.KEY_SUBTITLE, playable.getPlayableDescription());

        movieMetadata.a(new WebImage(Uri.parse(String.valueOf(AppData.getAPAccount().getExtension(CAST_CMS_IMAGE_KEY)))));

        return movieMetadata;
    }

    private static MediaInfo buildMediaInfo(int duration, Playable playable) {
        int streamType = playable.isLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;

        return new MediaInfo.a_2(playable.getContentVideoURL())
                .a(streamType)
                .a("video/mp4")
                .a(buildMetadata(playable))
                .a((long) duration)
                .a();
    }

    public static String getReceiverAppId() {
        String id = (String) AppData.getAPAccount().getExtension("chromecast_app_id");
        if (StringUtil.isEmpty(id)) {
            id = null;
        }

        return id;
    }

    public boolean shouldPlayWithCast() {
        com.google.android.gms.cast.framework.c session = castContext.b().b();
        return session != null && session.f();
    }

    public void startCasting(Player player) {
        com.google.android.gms.cast.framework.c s = castContext.b().b();
        final com.google.android.gms.cast.framework.media.c remoteMediaClient = s.a();

        // open the expanded controls on the first callback, then stop listening
        remoteMediaClient.a(new com.google.android.gms.cast.framework.media.c.a_2() {
            @Override
            public void a() {
                launchExpandedControls();
                remoteMediaClient.b(this);
            }

            @Override
            public void b() {

            }

            @Override
            public void c() {

            }

            @Override
            public void d() {

            }

            @Override
            public void e() {

            }

            @Override
            public void f() {

            }
        });

        MediaQueueItem queueItem = remoteMediaClient.p();
        if (queueItem != null && queueItem.a().a().equals(player.getPlayable().getContentVideoURL())) {
            launchExpandedControls();
        } else {
            remoteMediaClient.a(buildMediaInfo(player.getDuration(), player.getPlayable()), true, player.getCurrentPosition());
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

    @android.arch.lifecycle.i(a = Lifecycle.Event.ON_RESUME)
    void resume() {
        castContext.a(this);
        castContext.b().a(sessionListener, com.google.android.gms.cast.framework.c.class);
    }

    @android.arch.lifecycle.i(a = Lifecycle.Event.ON_PAUSE)
    void pause() {
        castContext.b(this);
        castContext.b().b(sessionListener, com.google.android.gms.cast.framework.c.class);
    }

    private class CastSessionListener implements i<com.google.android.gms.cast.framework.c> {

        @Override
        public void a(com.google.android.gms.cast.framework.c session) {

        }

        @Override
        public void b(com.google.android.gms.cast.framework.c session, String sessionId) {
            if (context instanceof Player) {
                if (shouldPlayWithCast()) {
                    Player player = (Player) context;
                    startCasting(player);
                    player.finish();
                }
            }
        }

        @Override
        public void a(com.google.android.gms.cast.framework.c session, int i) {

        }

        @Override
        public void b(com.google.android.gms.cast.framework.c session) {

        }

        @Override
        public void a(com.google.android.gms.cast.framework.c session, boolean wasSuspended) {

        }

        @Override
        public void b(com.google.android.gms.cast.framework.c session, int i) {

        }

        @Override
        public void c(com.google.android.gms.cast.framework.c session, int i) {

        }

        @Override
        public void d(com.google.android.gms.cast.framework.c session, int error) {

        }

        @Override
        public void a(com.google.android.gms.cast.framework.c session, String s) {

        }
    }
}
