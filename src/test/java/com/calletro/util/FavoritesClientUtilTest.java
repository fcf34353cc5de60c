/*
 * Taps the star in a cell of the main screen, checks through FavoritesClientUtil that item "v1" is
 * now a favorite, switches to the Favorites screen to see that item's title as its only entry,
 * then taps the star again and checks that the item is gone. A fresh MainScreen is opened before
 * each test and closed after it. star() finds a cell by its title.
 */
package com.calletro.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The star of a cell puts its item into the favorites, which the favorites screen shows, and
 * takes it out again.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesClientUtilTest {

    /**
     * Opened in openMainScreen and closed in close, so each test starts from a new screen.
     */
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
    public void starTappedTwicePutsTheItemInThenOut() throws Exception {
        // The asserts depend on the cell titled "First Video" being the item with id "v1".
        star("First Video").performClick();
        assertTrue(FavoritesClientUtil.isInFavorites("v1"));

        main.select("Favorites");
        main.idle(500);
        View content = main.activity.findViewById(R.id.content_frame);
        // A singleton list means the Favorites screen shows exactly this one title and nothing
        // else.
        assertEquals(Collections.singletonList("First Video"), MainScreen.texts(content, R.id.vod_item_primary_text));

        // content_frame now holds the Favorites screen, so this star is the one in the favorites
        // list, not the one on the first screen.
        star("First Video").performClick();
        assertFalse(FavoritesClientUtil.isInFavorites("v1"));
    }

    /**
     * Takes the first TextView under content_frame whose id is vod_item_primary_text and whose
     * text equals title. It climbs parents until it reaches vod_cell_viewgroup_container and
     * returns that cell's star button. If no title matches, it fails with AssertionError.
     */
    private View star(String title) {
        for (TextView text : MainScreen.views(main.activity.findViewById(R.id.content_frame), TextView.class)) {
            if (text.getId() == R.id.vod_item_primary_text && title.equals(text.getText().toString())) {
                View cell = text;
                while (cell.getId() != R.id.vod_cell_viewgroup_container) {
                    cell = (View) cell.getParent();
                }
                return cell.findViewById(R.id.vod_favorite_star_button);
            }
        }
        throw new AssertionError("no cell " + title);
    }
}
