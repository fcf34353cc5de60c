package standin;

import android.content.Context;

import com.calletro.util.AppData;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

/**
 * Starts the stand-in server with every service on it and points the app's server settings at it:
 * the AppData properties of the content server and the identity service, and the push SDK's
 * api_link preference.
 */
public final class StandIns {

    public final StandInServer server;
    public final ContentService content;
    public final IdentityService identity;
    public final PushServer push;
    public final AchievementService achievement;
    public final StarsService stars;
    public final ShowService shows;
    public final MediaFiles media;
    public final DataSourceService dataSources;
    public final SocialService social;

    private StandIns(StandInServer server) {
        this.server = server;
        content = ContentService.register(server);
        identity = IdentityService.register(server);
        push = PushServer.register(server);
        achievement = AchievementService.register(server);
        stars = StarsService.register(server);
        shows = ShowService.register(server);
        media = MediaFiles.register(server);
        // the platform's (shadow) MediaPlayer plays the stand-in's media files for 3 minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> media.has(ReflectionHelpers.<String>getField(source, "dataSource")) ? new ShadowMediaPlayer.MediaInfo(180000, 0) : null);
        dataSources = DataSourceService.register(server);
        social = SocialService.register(server);
    }

    /** Starts the server on the data files of stubs/data and points the settings at it. */
    public static StandIns start(Context context) throws IOException {
        StandIns standIns = new StandIns(StandInServer.start(new File("stubs/data")));
        standIns.pointAt(context);
        return standIns;
    }

    /** Sets the server settings again (the app's start may reset AppData). */
    public void pointAt(Context context) {
        AppData.setProperty("server_url", server.getBaseUrl());
        AppData.setProperty("ais_host_url", IdentityService.hostUrl(server));
        AppData.setProperty("achievement_server_url", AchievementService.baseUrl(server));
        AppData.setProperty("starsServerUrl", StarsService.hostUrl(server));
        social.pointAt();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("api_link", server.getBaseUrl().replace("http://", "") + PushServer.API_PATH)
                .commit();
    }

    public void stop() {
        social.stop();
        server.stop();
    }
}
