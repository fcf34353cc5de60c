/*
 * Tests that the "Five Items" side-menu item opens GenericSetActivity with that category's title
 * in the top bar and its five items as cells. With the isUIBuilder property set, the same screen
 * finishes itself. Teardown sets isUIBuilder back to "false" before closing MainScreen, because
 * AppData properties outlive a single test.
 */
package com.calletro.genericapp.activities;

import android.widget.TextView;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A side-menu item opens the generic set screen of its category (a presentlayout url scheme)
 * with the category's items as cells; a screen that cannot be built closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericSetActivityTest {

    private MainScreen main;

    @Before
    public void openMainScreen() throws Exception {
        main = MainScreen.open();
    }

    @After
    public void close() throws Exception {
        AppData.setProperty("isUIBuilder", "false");
        main.close();
    }

    @Test
    public void menuItemOpensTheFiveItemsOfItsCategoryUnderItsTitle() throws Exception {
        main.select("Five Items");
        GenericSetActivity screen = main.follow(GenericSetActivity.class);

        assertEquals("Five Items", ((TextView) screen.findViewById(R.id.top_bar_title)).getText().toString());
        // The five primary texts, in the order they appear in the view tree.
        assertEquals(Arrays.asList("One", "Two", "Three", "Four", "Five"),
                MainScreen.texts(screen.getWindow().getDecorView(), R.id.vod_item_primary_text));
    }

    @Test
    public void screenWithoutAScreenIdFinishesInUiBuilderMode() throws Exception {
        // In UI builder mode the screen opened from the menu is already finishing once follow has
        // built it.
        AppData.setProperty("isUIBuilder", "true");
        main.select("Five Items");
        GenericSetActivity screen = main.follow(GenericSetActivity.class);

        assertTrue(screen.isFinishing());
    }
}
