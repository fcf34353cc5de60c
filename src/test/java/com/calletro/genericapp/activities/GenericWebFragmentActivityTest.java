/*
 * Tests two screens reached from the main screen. The "About" side-menu link loads its page in
 * GenericWebFragmentActivity. A click on the first HeaderLayout of the "Five Items" set screen
 * opens HeaderGenericActivity with the same five items. Each test opens a fresh MainScreen and
 * closes it afterwards.
 */
package com.calletro.genericapp.activities;

import android.webkit.WebView;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.views.HeaderLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host screens. A side-menu link (present?type=link url scheme) loads its page of the
 * stand-in server in the web screen; the header of a component opens the header screen with the
 * component's items.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericWebFragmentActivityTest {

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
    public void menuLinkLoadsItsPageInTheWebScreen() throws Exception {
        main.select("About");
        GenericWebFragmentActivity screen = main.follow(GenericWebFragmentActivity.class);

        // Takes the first WebView in the screen's view tree. Its shadow records the last URL
        // passed to it.
        WebView web = MainScreen.views(screen.getWindow().getDecorView(), WebView.class).get(0);
        // The page url is the server's base url followed by /pages/about.html.
        assertEquals(main.standIns.server.getBaseUrl() + "/pages/about.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void componentHeaderOpensTheHeaderScreenOfItsItems() throws Exception {
        main.select("Five Items");
        GenericSetActivity set = main.follow(GenericSetActivity.class);
        // Clicks the first HeaderLayout on the set screen. The 500 ms idle lets the click start
        // the header activity before follow reads the started intents.
        MainScreen.views(set.getWindow().getDecorView(), HeaderLayout.class).get(0).performClick();
        main.idle(500);
        HeaderGenericActivity screen = main.follow(HeaderGenericActivity.class);

        assertEquals(Arrays.asList("One", "Two", "Three", "Four", "Five"),
                MainScreen.texts(screen.getWindow().getDecorView(), R.id.vod_item_primary_text));
    }
}
