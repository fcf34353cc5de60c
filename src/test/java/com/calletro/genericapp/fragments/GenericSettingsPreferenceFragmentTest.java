/*
 * Robolectric tests that select the Settings item of the main screen and check the header list and
 * the detail it shows, once with the default phone qualifiers and once with xlarge-land. Each test
 * gets a fresh main screen in openMainScreen, and close() clears the static firstSettingsItem
 * before closing it, so one test's value does not carry into the next.
 */
package com.calletro.genericapp.fragments;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;
import com.calletro.genericapp.fragments.settingsinnerfragments.SettingsAboutDetailsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The settings side-menu item shows the headers of the settings collection; on a phone a
 * tapped header's detail replaces the list, on a tablet the list and the first header's detail
 * show side by side.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericSettingsPreferenceFragmentTest {

    private MainScreen main;

    @Before
    public void openMainScreen() throws Exception {
        main = MainScreen.open();
    }

    @After
    public void close() throws Exception {
        GenericSettingsPreferenceFragment.firstSettingsItem = null;
        main.close();
    }

    @Test
    public void tappedHeaderDetailReplacesTheListOnAPhone() throws Exception {
        main.select("Settings");
        ListView headers = (ListView) main.activity.findViewById(R.id.lvHeaders);
        // texts collects the title view of each header row in order, and the expected value is
        // that list's toString.
        assertEquals("[General, About, FAQ, Help, Contact Us]", MainScreen.texts(headers, R.id.title).toString());

        // Position 1 picks About, the second of the five headers.
        headers.performItemClick(headers.getChildAt(1), 1, 0);
        // Gives the fragment transaction time to run before the container is read.
        main.idle(300);

        // On a phone the detail takes over the titles container that held the list.
        Fragment shown = main.activity.getSupportFragmentManager().findFragmentById(R.id.titles);
        assertTrue(shown instanceof SettingsAboutDetailsFragment);
        assertTrue(details().startsWith("The demo app of the stand-in."));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void listAndFirstDetailShowSideBySideOnATablet() throws Exception {
        main.select("Settings");
        main.idle(500);

        assertTrue(main.activity.findViewById(R.id.lvHeaders).isShown());
        // Without any tap, the cont container already holds the About detail while the header list
        // stays shown.
        assertTrue(main.activity.getSupportFragmentManager().findFragmentById(R.id.cont) instanceof SettingsAboutDetailsFragment);
        assertTrue(main.activity.findViewById(R.id.settings_details_text).isShown());
        assertTrue(details().startsWith("The demo app of the stand-in."));
    }

    private String details() {
        // Reads the first settings_details_text view the activity finds.
        return ((TextView) main.activity.findViewById(R.id.settings_details_text)).getText().toString();
    }
}
