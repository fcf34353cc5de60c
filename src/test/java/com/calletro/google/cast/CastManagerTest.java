package com.calletro.google.cast;

import android.app.Application;
import android.view.View;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.model.APVodItem;
import com.calletro.player.Player;
import com.calletro.player.PlayerTest;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With a cast receiver id on the account the main screen sets up the cast button, which shows
 * once a cast session connects; a player opened then casts its item instead of playing it.
 */
@RunWith(RobolectricTestRunner.class)
public class CastManagerTest {

    /**
     * Server path of the account file; the test reads the stored copy and overwrites it here
     * before the main screen loads it.
     */
    private static final String ACCOUNT_PATH = "/v12/accounts/demo-account.json";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start(app);
    }

    @After
    public void tearDown() throws Exception {
        standIns.stop();
        // Reset after every test so the next one begins AppStarter from the same state.
        AppStarter.resetGlideTagId();
    }

    @Test
    public void aConnectedSessionShowsTheCastButtonAndCastsThePlayersItem() throws Exception {
        // The account file holds this key inside an escaped JSON string, so both the match and the
        // inserted key use backslash-escaped quotes; if the key is absent, replace changes nothing
        // and the receiver id check below fails.
        standIns.server.store(ACCOUNT_PATH, standIns.server.readDataFile(ACCOUNT_PATH)
                .replace("\\\"content_category_id\\\"", "\\\"chromecast_app_id\\\": \\\"4F8B3483\\\", \\\"content_category_id\\\""));
        AppStarter starter = new AppStarter();
        GenericMainFragmentActivity activity = starter.openMain();
        // Shows that the receiver id from the rewritten account reached the cast options while the
        // main screen started.
        assertEquals("4F8B3483", CastContext.getSharedInstance(app).getCastOptions().getReceiverApplicationId());

        View castButton = activity.findViewById(R.id.media_route_button);
        // The button stays hidden until startSession on the session manager makes a session
        // current.
        assertEquals(View.GONE, castButton.getVisibility());
        CastContext.getSharedInstance(app).getSessionManager().startSession(new CastSession("session-1"));
        assertEquals(View.VISIBLE, castButton.getVisibility());

        APVodItem vod = PlayerTest.vod("v1", standIns.media.url("vod.m3u8"), null);
        Player.startPlayerActivity(activity, vod, PlayerContract.NO_REQUEST_CODE);
        // startPlayerActivity only records an intent; the Player is built from that next started
        // intent while a session is current.
        Player player = Robolectric.buildActivity(Player.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // The remote media client of the current session holds what the player sent, so its
        // content id must equal the vod url.
        RemoteMediaClient remote = CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        assertEquals(vod.getContentVideoURL(), remote.getCurrentItem().getMedia().getContentId());
        assertTrue("the player stays open while casting", player.isFinishing());
        // Ending the session leaves the shared CastContext with no current session for later
        // tests.
        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession(true);
    }
}
