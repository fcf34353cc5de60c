/*
 * Tests build NavigationMenuItems from single-quoted JSON categories or collections. They pass
 * each item to NavigationUtils.handleNavigationClick from either the main activity or an inner
 * GenericSetActivity. After each click the test idles for 300 ms. It then reads the result from
 * the content frame's fragment and its arguments, the top bar title, or the last intent the
 * starter recorded. The helpers at the end keep those reads in one place. They all read the main
 * activity, so the results of clicks made in an inner screen are checked through the intents it
 * started.
 */
package com.calletro.genericapp.utils;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calletro.activities.OrientedWebView;
import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.AudioPlayerActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.fragments.WebViewFragment;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A navigation item goes to the screen of its type, in the main screen or, from an inner
 * screen, in a screen of its own; an item of a type the code does not know is not handled.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationUtilsTest {

    private MainScreen main;

    @Before
    public void openMainScreen() throws Exception {
        main = MainScreen.open();
    }

    @After
    public void close() throws Exception {
        main.close();
    }

    @Test
    public void linkOfAPublicPageOpensTheBrowserAndAnyOtherLinkTheWebFragment() throws Exception {
        // A URL on this public platform host is expected to leave the app as an ACTION_VIEW
        // intent.
        String publicPage = "https://public.platform.example/vod_item/v1";
        select(main.activity, item("{'id': 'pp', 'name': 'Public', 'link': {'url': '" + publicPage + "'}}"));
        Intent browser = lastStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(publicPage, browser.getDataString());

        // A link on the local server's base URL instead replaces the content frame with a
        // WebViewFragment, titled with the item's name.
        select(main.activity, item("{'id': 'about', 'name': 'About page', 'link': {'url': '" + base() + "/pages/about.html'}}"));
        assertTrue(content() instanceof WebViewFragment);
        assertEquals("About page", title());
        WebView page = (WebView) content().getView().findViewById(R.id.web_view);
        // The client is taken from the WebView's shadow, so its link decisions can be called
        // directly without loading any page.
        WebViewClient links = shadowOf(page).getWebViewClient();
        // A false result from shouldOverrideUrlLoading keeps the loading inside the view, so a
        // page of the same site stays there.
        assertFalse("a link of the page's site stays in the view", links.shouldOverrideUrlLoading(page, base() + "/pages/team.html"));
        assertTrue(links.shouldOverrideUrlLoading(page, "https://elsewhere.example/news"));
        // The outside link is handed off as a started intent, which is only recorded once the
        // queued work has run.
        main.idle(100);
        assertEquals("https://elsewhere.example/news", lastStarted().getDataString());
    }

    @Test
    public void categoryCollectionAndAudioItemsOpenTheirScreensInTheMainScreen() throws Exception {
        // Each assertSource triple is type, id and screen name. When a ui_tag is set the screen
        // name comes from it (five). TopLevel nature gives the fixed name tlc. Otherwise the name
        // is used (Sub).
        select(main.activity, item("{'id': 'five', 'name': 'Five', 'ui_tag': 'generic_five'}"));
        assertSource("CATEGORY", "five", "five");
        select(main.activity, item("{'id': 'shows', 'name': 'Shows', 'nature': 'TopLevel'}"));
        assertSource("CATEGORY", "shows", "tlc");
        select(main.activity, item("{'id': 'home', 'name': 'Sub'}"));
        assertSource("CATEGORY", "home", "Sub");
        // A collection is built with the two-argument constructor, which takes no ui tag.
        select(main.activity, new NavigationMenuItem(SerializationUtils.fromJson("{'id': 'navigation', 'name': 'Navigation'}", APCollection.class), 0));
        assertSource("COLLECTION", "navigation", "Navigation");
        assertEquals("Navigation", title());

        // The audio_live tag starts AudioPlayerActivity with a MediaItem made from the item's name
        // and link URL.
        select(main.activity, item("{'id': 'radio', 'name': 'Radio', 'ui_tag': 'audio_live', 'link': {'url': '" + base() + "/streams/radio.mp3'}}"));
        Intent audio = lastStarted();
        assertEquals(AudioPlayerActivity.class.getName(), audio.getComponent().getClassName());
        MediaItem radio = audio.getParcelableExtra(AudioPlayerActivity.EXTRA_MEDIA_ITEM);
        assertEquals(Arrays.asList("Radio", base() + "/streams/radio.mp3"), Arrays.asList(radio.getTitle(), radio.getMediaUrl()));
    }

    @Test
    public void innerScreenOpensShowsSetsAndLinksInScreensOfTheirOwn() throws Exception {
        main.select("Five Items");
        GenericSetActivity inner = main.follow(GenericSetActivity.class);

        // From the inner screen, an item of Show nature starts ShowComponentActivity instead of
        // changing the main content.
        select(inner, item("{'id': 'cat-show', 'name': 'Cat Show', 'nature': 'Show'}"));
        Intent show = lastStarted();
        assertEquals(ShowComponentActivity.class.getName(), show.getComponent().getClassName());
        select(inner, item("{'id': 'shows', 'name': 'Shows', 'nature': 'TopLevel'}"));
        // A TopLevel item starts a new screen whose JSON configuration extra is the same tlc name
        // the main screen used.
        assertEquals("tlc", lastStarted().getStringExtra(GenericSetActivity.JSON_CONFIGURATION_KEY));
        select(inner, item("{'id': 'about', 'name': 'About page', 'link': {'url': '" + base() + "/pages/about.html'}}"));
        Intent web = lastStarted();
        // A page link opens OrientedWebView with the URL in its url extra.
        assertEquals(OrientedWebView.class.getName(), web.getComponent().getClassName());
        assertEquals(base() + "/pages/about.html", web.getStringExtra("url"));
    }

    @Test
    public void itemOfAnUnknownTypeIsNotHandled() throws Exception {
        // The fragment, the title and the started count are recorded first, so the test can prove
        // the two clicks below change none of them.
        Fragment shown = content();
        String title = title();
        int started = main.starter.started.size();

        select(main.activity, item("{'id': 'builder', 'name': 'Builder', 'ui_tag': 'menu_builder'}"));
        // The UNSUPPORTED type is built directly, without a category. It is the second unhandled
        // case, after the unknown menu_builder tag.
        select(main.activity, new NavigationMenuItem(NavigationMenuItem.Type.UNSUPPORTED));

        // assertSame is used rather than equals, so a new fragment of the same kind would also
        // fail.
        assertSame(shown, content());
        assertEquals(title, title());
        assertEquals(started, main.starter.started.size());
    }

    private static NavigationMenuItem item(String categoryJson) {
        APCategory category = SerializationUtils.fromJson(categoryJson, APCategory.class);
        // The ui tag is read back from the parsed category. For JSON without a ui_tag, the item
        // gets whatever getUi_tag returns for a missing field.
        return new NavigationMenuItem(category, 0, category.getUi_tag());
    }

    private void select(FragmentActivity screen, NavigationMenuItem item) throws InterruptedException {
        NavigationUtils.handleNavigationClick(screen, item);
        // 300 ms gives fragment transactions and started intents time to settle before the checks.
        main.idle(300);
    }

    private void assertSource(String type, String id, String screenName) {
        Fragment fragment = content();
        assertEquals(Arrays.asList(type, id, screenName), Arrays.asList(
                fragment.getArguments().getString(GenericFragmentUtil.SOURCE_TYPE),
                fragment.getArguments().getString(GenericFragmentUtil.SOURCE_ID),
                fragment.getArguments().getString(GenericFragmentUtil.SCREEN_NAME)));
    }

    private Intent lastStarted() {
        // This fails if nothing has been started yet, because index -1 is requested.
        return main.starter.started.get(main.starter.started.size() - 1);
    }

    private Fragment content() {
        // This always reads the main activity's content frame, even when a test clicks in an inner
        // screen.
        return main.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String title() {
        return ((TextView) main.activity.findViewById(R.id.top_bar_title)).getText().toString();
    }

    private String base() {
        return main.standIns.server.getBaseUrl();
    }
}
