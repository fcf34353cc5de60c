package com.calletro.genericapp.configuration.urlscheme;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import com.calletro.activities.IMAPlayerActivity;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.activities.ArticleAtomActivity;
import com.calletro.genericapp.activities.AudioPlayerActivity;
import com.calletro.genericapp.activities.AudioPlaylistActivity;
import com.calletro.genericapp.activities.GenericIntroActivity;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.GenericSetFragmentActivity;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.fragments.GenericSettingsPreferenceFragment;
import com.calletro.genericapp.fragments.ReactNativeFragment;
import com.calletro.player.Player;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.PluginSchemeI;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.internal.PlayableType;
import com.calletro.storefront.view.APStoreFrontActivity;
import com.calletro.util.UrlSchemeUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A link in the app's url scheme (manifest: the intro takes them) and the app's own
 * links reach GenericURLSchemePolicy, whose hosts open their screens; a host the policy does not
 * know is left to the url scheme's own actions.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericURLSchemePolicyTest {

    /**
     * JUnit builds a new instance for each test, so this is null unless the test called
     * MainScreen.open(); close() skips closing it then.
     */
    private MainScreen main;

    @After
    public void close() throws Exception {
        // Runs before the null check, so plugins a test set, such as the quiz plugin, are cleared
        // even in the test that has no main screen.
        PluginManager.getInstance().setPlugins(Collections.<Plugin>emptyList());
        if (main != null) {
            main.close();
        }
    }

    @Test
    public void linkOfTheAppSchemeOpensTheLayoutOfItsCategoryFromTheStart() throws Exception {
        // A VIEW intent with the BROWSABLE category, as an outside link carries; its query gives a
        // CATEGORY data source with id 5 and the title Five, which the asserts below expect back.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("calletro://presentlayout?screenname=five&dstype=CATEGORY&dsid=5&title=Five"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Asks the package manager which activity takes the link, so the test covers the manifest
        // routing rather than calling the policy directly.
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(GenericIntroActivity.class.getName(), taker.activityInfo.name);

        // Started before the intro is built and stopped in the finally block, together with the
        // Glide tag reset, so a failed assertion still undoes both.
        standin.StandIns standIns = standin.StandIns.start(RuntimeEnvironment.getApplication());
        try {
            AppStarter starter = new AppStarter();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // The resolved class name is set on the link itself, so Robolectric builds exactly the
            // activity the package manager chose and that activity still gets the link as its
            // data.
            Robolectric.buildActivity(GenericIntroActivity.class, link.setClassName(RuntimeEnvironment.getApplication(), taker.activityInfo.name)).setup();
            Intent layout = null;
            // Polls in 50 ms idle steps for at most 60 seconds of wall clock, stopping as soon as
            // a GenericSetActivity intent is among those started; on timeout layout stays null and
            // the next assert reports it.
            long end = System.currentTimeMillis() + 60000;
            while (layout == null && System.currentTimeMillis() < end) {
                starter.idleFor(50);
                layout = started(starter.started, GenericSetActivity.class);
            }
            assertNotNull("the link did not open its layout", layout);
            // The dstype and dsid query values come back as the sourceType and id of the set's
            // data source JSON.
            assertSource(layout, "CATEGORY", "5");
            assertEquals("Five", layout.getStringExtra(GenericSetActivity.TITLE_KEY));
            // More idle time after the layout opened, so the intro can go on to start the main
            // screen.
            starter.idleFor(500);
            assertNotNull("the intro did not go on to the main screen", started(starter.started, GenericMainFragmentActivity.class));
        } finally {
            standIns.stop();
            AppStarter.resetGlideTagId();
        }
    }

    @Test
    public void presentLayoutOpensAFeedTheStorefrontOrAnAtomEntry() throws Exception {
        main = MainScreen.open();
        // The feed URL is on the local server from base(); it is URI-encoded in the link and must
        // come back decoded as the data source id.
        String feed = base() + "/feeds/articles.json";

        assertEquals(GenericSetActivity.class, open("calletro://presentlayout?screenname=atom_feed&dstype=atom_feed&dsurl=" + Uri.encode(feed)));
        // The lower-case dstype atom_feed is stored as ATOM_FEED.
        assertSource(last(), "ATOM_FEED", feed);
        // A screenname alone, with no data source, is enough to open the storefront.
        assertEquals(APStoreFrontActivity.class, open("calletro://presentlayout?screenname=subscription_root"));
        // dstype atom_entry with an item_id opens a single article instead of a set.
        assertEquals(ArticleAtomActivity.class, open("calletro://presentlayout?dstype=atom_entry&item_id=art1&dsurl=" + Uri.encode(feed)));
        // The present host takes the same entry and feed as Base64 values in entry_id and
        // data_source; for example base64("art1") is YXJ0MQ==.
        assertEquals(ArticleAtomActivity.class, open("calletro://present?entry_id=" + base64("art1") + "&data_source=" + base64(feed)));
    }

    @Test
    public void audioHostsOpenThePlayerOfTheirItemAndThePlaylistOfTheirFeed() throws Exception {
        main = MainScreen.open();
        String stream = base() + "/streams/radio.mp3";

        // The title and the encoded mediaUrl end up in a MediaItem carried in the player intent
        // under EXTRA_MEDIA_ITEM.
        assertEquals(AudioPlayerActivity.class, open("calletro://audioPlayer?title=Radio&isLive=true&mediaUrl=" + Uri.encode(stream)));
        MediaItem radio = last().getParcelableExtra(AudioPlayerActivity.EXTRA_MEDIA_ITEM);
        assertEquals(Arrays.asList("Radio", stream), Arrays.asList(radio.getTitle(), radio.getMediaUrl()));
        // Unlike presentlayout, audioPlaylist takes its dsurl Base64-encoded, and the playlist
        // gets it back decoded in EXTRA_ATOM_FEED_URL.
        assertEquals(AudioPlaylistActivity.class, open("calletro://audioPlaylist?dsurl=" + base64(base() + "/feeds/news.json")));
        assertEquals(base() + "/feeds/news.json", last().getStringExtra(AudioPlaylistActivity.EXTRA_ATOM_FEED_URL));
    }

    @Test
    public void playAllPlaysTheThreeVodsInOneFullScreenPlayer() throws Exception {
        main = MainScreen.open();

        // voditemids is a comma-separated list; the three ids must become three playables in one
        // Player intent, kept in the order given.
        assertEquals(Player.class, open("calletro://playall?voditemids=v1,v2,v3"));
        assertEquals(Arrays.asList("v1", "v2", "v3"), playableIds(last()));
    }

    @Test
    public void settingsYoutubeCategoryPlayerPluginAndReactNativeHostsOpenTheirScreensAndALockedVodTheStorefront() throws Exception {
        main = MainScreen.open();
        // Registers one general plugin whose api class is SchemePlugin below, under the identifier
        // quiz that the plugin and presentRN links use; single quotes are swapped for double
        // quotes to make the text valid JSON.
        PluginManager.getInstance().setPluginConfiguration(main.activity, ("[{'plugin': {'identifier': 'quiz', 'name': 'quiz', 'type': 'general',"
                + " 'api': {'class_name': '" + SchemePlugin.class.getName() + "', 'require_startup_execution': 'false'}}, 'configuration_json': {}}]").replace('\'', '"'));

        assertEquals(GenericSetFragmentActivity.class, open("calletro://presentSettings?title=Account"));
        // The settings screen is not an activity of its own: GenericSetFragmentActivity receives a
        // serializable generator, and generated() runs it to see which fragment it builds.
        assertTrue(generated(last()) instanceof GenericSettingsPreferenceFragment);
        assertEquals(Player.class, open("calletro://youtube?playlistid=PL1&name=Clips"));
        // The playables extra is read as an Object array, and its first entry must hold the
        // playlist id with the YouTube type.
        Playable clips = (Playable) ((Object[]) last().getSerializableExtra("playables"))[0];
        assertEquals(Arrays.asList("PL1", PlayableType.Youtube), Arrays.asList(clips.getPlayableId(), clips.getPlayableType()));
        assertEquals(ShowComponentActivity.class, open("calletro://present?type=category&categoryid=cat-show"));
        // the free channel plays after its preroll ad
        assertEquals(IMAPlayerActivity.class, open("calletro://play?channelid=ch1"));
        // The IMA intent must carry call_player as true; the false default makes a missing extra
        // fail the check.
        assertTrue(last().getBooleanExtra("call_player", false));
        // a VOD link plays the loaded item: the free one after its preroll, the locked one opens the storefront
        assertEquals(IMAPlayerActivity.class, open("calletro://play?vodid=v1"));
        assertEquals(APStoreFrontActivity.class, open("calletro://play?vodid=v2"));

        // The plugin host starts no activity, so it is checked through the return value and the
        // params the plugin recorded, not with open().
        assertTrue(UrlSchemeUtil.handleInternalUrlScheme(main.activity, "calletro://plugin?type=general&plugin_identifier=quiz&question=7"));
        // getInitiatedPlugin gives the instance built from the configured class name, the object
        // whose handlePluginScheme stored the query; question=7 must arrive as the string 7.
        SchemePlugin quiz = (SchemePlugin) PluginManager.getInstance().getInitiatedPlugin("quiz").instance;
        assertEquals("7", quiz.params.get("question"));

        // presentRN names the plugin by the same identifier and also goes through the fragment
        // generator, which here builds a ReactNativeFragment.
        assertEquals(GenericSetFragmentActivity.class, open("calletro://presentRN?plugin=quiz&title=Quiz"));
        assertTrue(generated(last()) instanceof ReactNativeFragment);
    }

    @Test
    public void unknownHostIsLeftToTheUrlSchemeActionsAndNotHandled() throws Exception {
        main = MainScreen.open();
        // Counted before the link is handled, so any activity it started would show up as a longer
        // list after idling.
        int started = main.starter.started.size();

        assertFalse(APDynamicConfiguration.getUrlSchemePolicy().isSpecialUrlScheme("calletro://nowhere?dsid=5"));
        assertFalse(UrlSchemeUtil.handleInternalUrlScheme(main.activity, "calletro://nowhere?dsid=5"));
        // Idles 300 ms so that a start posted for later would still be counted before the
        // comparison.
        main.idle(300);
        assertEquals(started, main.starter.started.size());
    }

    /** A general plug-in that takes url schemes. */
    public static class SchemePlugin implements PluginSchemeI {
        /**
         * Null until handlePluginScheme runs; the test reads it to see the query of the plugin
         * link.
         */
        Map<String, String> params;

        @Override
        public void setPluginConfigurationParams(Map params) {
        }

        @Override
        public boolean handlePluginScheme(Context context, Map<String, String> params) {
            // Keeps the map it was given and returns true for every link.
            this.params = params;
            return true;
        }
    }

    /** Hands the link to the app as its pages and cells do, and returns the screen it opened. */
    private Class<?> open(String url) throws Exception {
        // Counting before the call lets the assert below fail with the url when no new intent was
        // recorded.
        int before = main.starter.started.size();
        // The return value is not used here; the started list alone tells whether a screen opened.
        UrlSchemeUtil.handleInternalUrlScheme(main.activity, url);
        // Gives work the link posted 500 ms to start its screen before the list is checked.
        main.idle(500);
        assertTrue("nothing opened for " + url, main.starter.started.size() > before);
        // Class.forName turns the component's class name into the Class the tests compare against;
        // an intent without an explicit component would fail here with a null pointer.
        return Class.forName(last().getComponent().getClassName());
    }

    private Intent last() {
        // Newest recorded intent; callers use it only after open() proved the list grew, since an
        // empty list would throw.
        return main.starter.started.get(main.starter.started.size() - 1);
    }

    private String base() {
        // Base URL of the test server from main.standIns, so the feed and stream URLs point at
        // content the test serves.
        return main.standIns.server.getBaseUrl();
    }

    private static String base64(String text) {
        // NO_WRAP keeps the encoding on one line with no trailing newline, so it can sit directly
        // in a query value.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    private static Object generated(Intent intent) {
        // The extra holds a generator rather than a fragment; calling generateSerializable builds
        // the fragment the screen would show.
        Serializable generator = intent.getSerializableExtra(GenericSetFragmentActivity.FRAGMENT_GENERATOR_ARGUMENT);
        return ((GenericSetFragmentActivity.SerializableGenerator<?>) generator).generateSerializable();
    }

    private static List<String> playableIds(Intent player) {
        List<String> ids = new ArrayList<>();
        // Each entry is cast to Playable, so a wrong entry type fails here with a
        // ClassCastException.
        for (Object playable : (Object[]) player.getSerializableExtra("playables")) {
            ids.add(((Playable) playable).getPlayableId());
        }
        return ids;
    }

    private static Intent started(List<Intent> intents, Class<?> screen) {
        // Intents are searched in the order they were started and the first match wins; intents
        // with no component are skipped.
        for (Intent intent : intents) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static void assertSource(Intent set, String type, String id) throws Exception {
        // The data source configuration is a JSON string; sourceType and id are compared as one
        // list so a failure shows both values.
        JSONObject source = new JSONObject(set.getStringExtra(GenericSetActivity.DATA_SOURCE_CONFIGURATION));
        assertEquals(Arrays.asList(type, id), Arrays.asList(source.getString("sourceType"), source.getString("id")));
    }
}
