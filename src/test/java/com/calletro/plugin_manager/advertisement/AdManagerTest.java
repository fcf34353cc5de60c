/*
 * Drives the player's ad flow against a test video ad plug-in registered through the plug-in
 * manager, and checks what that plug-in was asked to show. Each test first sets an account through
 * AppData, which supplies the midroll settings. The preroll tests call VideoAdsUtil.playAdVideo
 * and then look in Robolectric's started-activity queue for the content's Player. The midroll test
 * opens the Player itself and moves its video view with seekTo. Each showAd adds its ad to the
 * plug-in's shown list, and every assertion reads that list.
 */
package com.calletro.plugin_manager.advertisement;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.calletro.genericapp.AppStarter;
import com.calletro.model.APVodItem;
import com.calletro.player.Player;
import com.calletro.player.PlayerTest;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.util.AppData;
import com.calletro.util.ui.APVideoViewWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * With a video ad plug-in configured, its preroll plays before the content, and midrolls
 * play at the account's interval, each break once.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandIns standIns;
    private Activity host;
    private TestVideoAdPlugin adPlugin;
    private APVodItem vod;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start(app);
        // PlayersManager is initialised with the same PluginManager singleton that the next line
        // configures.
        PlayersManager.init(PluginManager.getInstance());
        PluginManager.getInstance().setPluginConfiguration(app, PlayerTest.plugins("advertisement", TestVideoAdPlugin.class));
        // Takes the first plug-in instance the manager created for the ADVERTISEMENT type; the
        // cast holds because the configuration built on the previous line names TestVideoAdPlugin.
        adPlugin = (TestVideoAdPlugin) PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ADVERTISEMENT).get(0).instance;
        adPlugin.shown.clear(); // the plug-in manager keeps plug-in instances for the process
        // Resets the failure switch too, so a loadError set by one test cannot reach the next
        // through the kept instance.
        adPlugin.loadError = null;
        // A plain activity that hosts playAdVideo and startPlayerActivity; setup() takes it
        // through create, start and resume.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        vod = PlayerTest.vod("v1", standIns.media.url("vod.m3u8"), null);
    }

    @After
    public void tearDown() throws Exception {
        // Empties the plug-in list so the ad plug-in configured here is gone for later tests in
        // the process.
        PluginManager.getInstance().setPlugins(Collections.<Plugin>emptyList());
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void thePrerollOfTheAdPlugInPlaysBeforeTheContent() {
        // An empty JSON account, so neither midroll_ad_url nor midroll_interval is set.
        AppData.setAPAccount(PlayerTest.account("{}"));
        AdsConfiguration ads = new AdsConfiguration();
        ads.setExtensionName(VideoAdsUtil.getPrerollExtension());

        VideoAdsUtil.playAdVideo(host, vod, PlayerContract.NO_REQUEST_CODE, ads);
        assertEquals(1, adPlugin.shown.size());
        assertSame(vod, adPlugin.shown.get(0).playable);
        // The ad has been shown but the content is not started yet: it waits for a state from the
        // ad's callback.
        assertNull("the content started before the ad", shadowOf(app).getNextStartedActivity());

        // Reporting COMPLETED through the ad's callback releases the content, so the next started
        // activity is the Player.
        adPlugin.shown.get(0).callback.onStateChanged(AdContract.AdState.COMPLETED);
        Intent content = shadowOf(app).getNextStartedActivity();
        assertEquals(Player.class.getName(), content.getComponent().getClassName());
    }

    @Test
    public void aPrerollThatFailsToLoadGoesOnToTheContent() {
        AppData.setAPAccount(PlayerTest.account("{}"));
        AdsConfiguration ads = new AdsConfiguration();
        ads.setExtensionName(VideoAdsUtil.getPrerollExtension());
        // With loadError set, loadAd answers with an Observable error, so showAd is never called
        // and the content starts at once.
        adPlugin.loadError = new IllegalStateException("no ad fill");

        VideoAdsUtil.playAdVideo(host, vod, PlayerContract.NO_REQUEST_CODE, ads);
        assertEquals(Player.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void midrollsPlayAtEachIntervalOnce() {
        AppData.setAPAccount(PlayerTest.account("{\"midroll_ad_url\": \"" + standIns.server.getBaseUrl()
                + "/ads/midroll.xml\", \"midroll_interval\": \"60\"}"));
        Player.startPlayerActivity(host, vod, PlayerContract.NO_REQUEST_CODE);
        // Builds the Player from the intent that startPlayerActivity queued, so it runs with the
        // extras the app passes.
        Player player = Robolectric.buildActivity(Player.class, shadowOf(app).getNextStartedActivity()).setup().get();
        APVideoViewWrapper video = player.getVideoViewWrapper();
        // Robolectric plays no media, so the inner VideoView's prepared listener is fired by hand
        // before any seek.
        shadowOf(PlayerTest.find(video, VideoView.class)).getOnPreparedListener().onPrepared(null);

        // Positions are in milliseconds. 70000 passes the 60 s break, 50000 goes back before it,
        // and 70000 passes it again, yet only one ad is shown.
        video.seekTo(70000);
        video.seekTo(50000);
        video.seekTo(70000);
        assertEquals("one break at 60 s", 1, adPlugin.shown.size());
        video.seekTo(130000);
        assertEquals("a second break at 120 s", 2, adPlugin.shown.size());

        // back before 120 s and on again: the break at 120 s has played
        video.seekTo(65000);
        // Pausing at 65000 and starting again, then seeking to 125000, crosses 120 s once more;
        // the count stays at 2.
        video.pause();
        video.seekTo(65000);
        video.start();
        video.seekTo(125000);
        assertEquals(2, adPlugin.shown.size());
        // A midroll is shown with a null callback, unlike the preroll, whose callback releases the
        // content.
        assertNull("a midroll resumes no player", adPlugin.shown.get(1).callback);
        assertSame(vod, adPlugin.shown.get(1).playable);
    }

    /** A video ad plug-in whose ads show at once and keep what they were shown for. */
    public static class TestVideoAdPlugin implements AdProviderContract {
        /**
         * Every ad passed through showAd, in call order.
         */
        final List<TestVideoAd> shown = new ArrayList<>();
        Throwable loadError;

        @Override
        public List<AdType> getSupportedAdTypes() {
            return Collections.singletonList(AdType.VIDEO);
        }

        @Override
        public Observable<AdContract> loadAd(AdType adType) {
            // Each successful load makes a new TestVideoAd bound to this plug-in, so its showAd
            // can add itself to shown.
            return loadError != null ? Observable.<AdContract>error(loadError) : Observable.<AdContract>just(new TestVideoAd(this));
        }
    }

    static class TestVideoAd implements VideoAdContract {
        private final TestVideoAdPlugin plugin;
        Playable playable;
        AdStateCallback callback;

        TestVideoAd(TestVideoAdPlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public void setPlayable(Playable playable) {
            this.playable = playable;
        }

        @Override
        public void showAd(ViewGroup container, AdStateCallback callback) {
            // Keeps the callback so that a test can report ad states, as the preroll test does
            // with COMPLETED.
            this.callback = callback;
            plugin.shown.add(this);
        }
    }
}
