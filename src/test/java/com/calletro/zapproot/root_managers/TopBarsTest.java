/*
 * Checks which top bar buttons the main screen and an inner screen show, each test first setting
 * the one input that picks the bar: a left navbar collection setting, or a second plug-in
 * configuration file. The app is only started by open() after that input is in place. Buttons are
 * identified by the NavigationMenuItem stored as each one's tag under R.id.top_bar, and screens by
 * the fragment in content_frame or the last intent the starter recorded.
 */
package com.calletro.zapproot.root_managers;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.fragments.ScheduleFragment;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.loader.image.ImageLoader;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.internal.navigation.sidemenu.list.SimpleNavigationList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Top bars. A left navbar collection (setting left_navbar_collection_android) picks the
 * two-sided top bar, which puts the left and the right collection's items into their containers;
 * a side-menu root whose configuration disables link buttons shows them in the main screen only.
 */
@RunWith(RobolectricTestRunner.class)
public class TopBarsTest {

    private RootApp app;

    @Before
    public void startStandIns() throws Exception {
        // No settings here; each test sets its own before open().
        app = new RootApp();
    }

    @After
    public void close() throws Exception {
        app.close();
    }

    @Test
    public void twoSidedTopBarFillsTheLeftAndRightContainersAndOpensTheScreenOfAButton() throws Exception {
        // The navigation collection holds Home, Shows, TV Guide and Settings, in that order.
        app.set("left_navbar_collection_android", "navigation");
        GenericMainFragmentActivity main = app.open();
        ViewGroup left = (ViewGroup) main.findViewById(R.id.left_top_bar_buttons_container);
        ViewGroup right = (ViewGroup) main.findViewById(R.id.right_top_bar_buttons_container);

        // buttons are put in front of each other, so they show in the reverse order of the items
        assertEquals(Arrays.asList("Settings", "TV Guide", "Shows", "Home"), titles(left));
        // Only the count of the right container is checked, not which item it holds.
        assertEquals(1, right.getChildCount());
        // Before any button is pressed, the main screen shows the set fragment.
        assertTrue(content(main) instanceof GenericSetBaseFragment);

        // With the reversed order, child 1 is TV Guide, whose screen is the schedule.
        left.getChildAt(1).performClick();
        app.idle(500);
        assertTrue(content(main) instanceof ScheduleFragment);
    }

    @Test
    public void linkButtonsShowInTheMainScreenOnlyWhenTheConfigurationDisablesThem() throws Exception {
        // This file makes the root a side menu whose configuration disables link buttons in inner
        // screens.
        app.plugins("/navigation/inner-top-bar-plugins.json");
        GenericMainFragmentActivity main = app.open();
        List<String> mainButtons = titles((ViewGroup) main.findViewById(R.id.top_bar_buttons_container));
        // containsAll ignores order and other buttons; the list's text is the failure message.
        assertTrue(mainButtons.toString(), mainButtons.containsAll(Arrays.asList("Five Items", "About", "Search")));

        ListView menu = MainScreen.views(main.getWindow().getDecorView(), SimpleNavigationList.class).get(0);
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Five Items".equals(((ImageLoader.ImageHolder) menu.getItemAtPosition(i)).getTitle())) {
                // Selecting Five Items starts an inner set screen rather than changing the main
                // screen's content.
                menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
            }
        }
        app.idle(500);
        Intent set = app.starter.started.get(app.starter.started.size() - 1);
        assertEquals(GenericSetActivity.class.getName(), set.getComponent().getClassName());
        // The inner screen is built from the recorded intent, as the starter only records it and
        // does not run it.
        GenericSetActivity inner = Robolectric.buildActivity(GenericSetActivity.class, set).setup().get();
        app.idle(300);
        // Of the three buttons the main screen shows, only Search may show in the inner screen.
        assertEquals(Arrays.asList("Search"), titles((ViewGroup) inner.findViewById(R.id.top_bar_buttons_container)));
    }

    private static List<String> titles(ViewGroup buttons) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            // Any child without a NavigationMenuItem under this tag would fail here, by a null or
            // cast error.
            titles.add(((NavigationMenuItem) button.getTag(R.id.top_bar)).title);
        }
        return titles;
    }

    private static Fragment content(GenericMainFragmentActivity main) {
        // The fragment in content_frame is the screen the last button opened.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
