/*
 * Tests the TV browse screen, plus the Gson reading of Zapp component types. startTv and findText
 * are also used by the other TV tests. startTv sets AppStarter.launcher to TvGenericIntroActivity,
 * lets starts run until an intent for TvMainActivity appears within 60 s, builds that activity and
 * waits up to 10 s for "Lost Reel" from the first item's screen. findText searches depth first and
 * skips every subtree whose root is not VISIBLE, so text on a screen that has been hidden is not
 * found.
 */
package com.calletro.genericapp.androidTv;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.views.ZappGridFragment;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * On a television the LEANBACK launcher loads the app like the phone start and opens the
 * browse screen, one header per item of the TV menu collection; selecting a header shows the
 * Zapp screen of its item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class TvMainActivityTest {

    private StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        AppStarter.resetRootManager();
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
        AppStarter.resetRootManager();
    }

    /** Starts the TV app and returns its browse screen, once it shows the first item's screen. */
    public static TvMainActivity startTv(AppStarter starter) throws InterruptedException {
        // Setting launcher makes startUntil begin from the TV intro activity.
        starter.launcher = TvGenericIntroActivity.class;
        Intent main = starter.startUntil(TvMainActivity.class, 60000);
        assertNotNull("the TV intro did not open TvMainActivity", main);
        final TvMainActivity activity = Robolectric.buildActivity(TvMainActivity.class, main).setup().get();
        // Waits until the first item's screen shows the "Lost Reel" card.
        starter.idleUntil(() -> findText(activity.getWindow().getDecorView(), "Lost Reel") != null, 10000);
        return activity;
    }

    @Test
    public void browseShowsTheMenuItemsAsHeadersAndTheSelectedItemsScreen() throws Exception {
        AppStarter starter = new AppStarter();
        TvMainActivity activity = startTv(starter);
        final MainFragment browse = (MainFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);

        ObjectAdapter headers = browse.getAdapter();
        // Three headers, in the order of the items in the TV menu collection.
        assertEquals(3, headers.size());
        assertEquals("Movies", ((Row) headers.get(0)).getHeaderItem().getName());
        assertEquals("Series", ((Row) headers.get(1)).getHeaderItem().getName());
        assertEquals("Kids", ((Row) headers.get(2)).getHeaderItem().getName());
        // the first item is selected: its screen is a grid with the detail view of the item
        assertTrue(browse.getMainFragment() instanceof ZappGridFragment);
        View decor = activity.getWindow().getDecorView();
        assertNotNull(findText(decor, "Films to watch tonight"));

        // Selecting position 2 (Kids) replaces the shown screen. "Little Fox" appears, and "Lost
        // Reel" from Movies is no longer found among the visible views.
        browse.setSelectedPosition(2);
        assertTrue("selecting Kids does not show its screen",
                starter.idleUntil(() -> findText(decor, "Little Fox") != null, 10000));
        assertNotNull(findText(decor, "Cartoons for the young ones"));
        assertNull(findText(decor, "Lost Reel"));
    }

    @Test
    public void aTabBarAndASectionPickerOfAScreenAreReadAsTwoComponentTypes() {
        // Gson reads each component_type value into the type field of ZappUiComponent.
        // Single-quoted names parse because Gson.fromJson reads leniently.
        TvZappScreen.ZappUiComponent[] components = new Gson().fromJson(
                "[{'component_type': 'tab_bar'}, {'component_type': 'section_picker'}]", TvZappScreen.ZappUiComponent[].class);
        assertEquals(TvZappScreen.ZappComponentType.TAB_BAR, components[0].type);
        assertEquals(TvZappScreen.ZappComponentType.SECTION_PICKER, components[1].type);
    }

    /** The first visible TextView under view that shows text, or null. */
    public static TextView findText(View view, String text) {
        // A view that is not VISIBLE ends the search of its whole subtree, and its children are
        // never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters of the shown CharSequence, so the match is exact
        // and case-sensitive.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are tried in index order, and the first match found depth first is
            // returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
