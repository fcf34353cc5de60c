/*
 * Opens the app through MainScreen, with or without UI-builder mode, and puts selector fragments
 * on the main activity. In plain mode these are a tab selector over the seasons subcategory and
 * GenericSetBaseFragment instances with SELECTOR metadata JSON in their arguments. The tests read
 * tab titles from each tab's custom view, count rows through the list adapter inside
 * StickySelectorLayout, and drive the section chooser dialog by clicks. In UI-builder mode a test
 * walks the seven "Picker" menu entries and checks each screen's item titles and tabs.
 */
package com.calletro.genericapp.components.views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.util.AppData;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tabs, the sticky section selector and its section chooser, over a show of 3 seasons; in UI
 * builder mode, each family's screen picker.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectorsTest {

    /**
     * Server path of season 1. It is rewritten mid-test to show that going back to season 1 does
     * not fetch it again.
     */
    private static final String SEASON_1 = "/v12/accounts/demo-account/broadcasters/demo-broadcaster/categories/season-1.json";

    private MainScreen main;
    private StandIns standIns;
    private AppStarter starter;
    private GenericMainFragmentActivity activity;

    /**
     * Each test must call this first, because stop closes the MainScreen it sets.
     */
    private void startTheApp(boolean uiBuilder) throws Exception {
        main = MainScreen.open(uiBuilder);
        standIns = main.standIns;
        starter = main.starter;
        activity = main.activity;
    }

    @After
    public void stop() throws Exception {
        // isUIBuilder is cleared whichever mode the test used, then MainScreen closes what it
        // opened.
        AppData.setProperty("isUIBuilder", "false");
        main.close();
    }

    @Test
    public void aShowOfThreeSeasonsGetsThreeTabs() throws Exception {
        startTheApp(false);
        // Adds a tab selector fragment over the seasons subcategory as a SUB_CATEGORY screen. 1.5
        // s of idling lets its category load before the tabs are counted.
        activity.addFragment(GenericFragmentUtil.getTabSelectorFragment(activity, "subcategory", "seasons", 1),
                NavigationMenuItem.Type.SUB_CATEGORY);
        starter.idleFor(1500);

        TabSwipeLayout tabs = CompositeComponentListLayoutTest.find(activity.findViewById(R.id.content_frame), TabSwipeLayout.class);
        TabLayout tabLayout = tabs.findViewById(R.id.tabLayout);
        assertEquals(3, tabLayout.getTabCount());
        // Tab titles sit in a TextView inside each tab's custom view, so the test searches that
        // view. Index 1 is the second season.
        assertEquals("Season 2", CompositeComponentListLayoutTest.find(tabLayout.getTabAt(1).getCustomView(), TextView.class)
                .getText().toString());
    }

    @Test
    @Config(qualifiers = "h2400dp") // a screen that shows every component at once
    public void eachFamilysScreenPickerShowsATabPerChildOfItsSourceAndTheFirstTabsScreen() throws Exception {
        startTheApp(true);
        // Families 1 to 7 are opened in turn in the same app, each through its "Picker N" menu
        // entry.
        for (int family = 1; family <= 7; family++) {
            main.select("Picker " + family);
            View content = activity.findViewById(R.id.content_frame);
            // waitForText collects primary texts under content until Five shows. The titles must
            // then include Movie One, One and Five.
            List<String> titles = main.waitForText(content, R.id.item_primary_text, "Five");
            assertTrue("picker " + family + " shows " + titles, titles.containsAll(Arrays.asList("Movie One", "One", "Five")));

            TabLayout tabLayout = CompositeComponentListLayoutTest.find(content, TabSwipeLayout.class).findViewById(R.id.tabLayout);
            List<String> tabs = new ArrayList<>();
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabs.add(CompositeComponentListLayoutTest.find(tabLayout.getTabAt(i).getCustomView(), TextView.class).getText().toString());
            }
            // Each family's picker must show exactly the tabs All and Seasons, in that order.
            assertEquals(Arrays.asList("All", "Seasons"), tabs);
        }
    }

    @Test
    public void theStickySelectorSwitchesSectionsAndGoingBackUsesTheCachedRows() throws Exception {
        startTheApp(false);
        GenericSetBaseFragment fragment = new GenericSetBaseFragment();
        Bundle arguments = new Bundle();
        // SELECTOR metadata over the seasons category with one LIST child, so each chosen section
        // shows as a list of full-image cells.
        arguments.putString(GenericFragmentUtil.METADATA_JSON_KEY, "{\"componentType\": \"SELECTOR\","
                + " \"componentStyle\": {\"mComponentLayout\": \"SELECTOR_01\"}, \"sourceType\": \"CATEGORY\", \"dataSourceId\": \"seasons\","
                + " \"components\": [{\"componentType\": \"LIST\", \"componentStyle\": {\"mComponentLayout\": \"LIST_01\", \"mCellLayout\": \"FULL_IMAGE_01\"},"
                + " \"cellAspectRatio\": 0.5625, \"imagesKeys\": {}, \"imageJsonKey\": \"image_base\"}]}");
        fragment.setArguments(arguments);
        activity.addFragment(fragment, NavigationMenuItem.Type.SUB_CATEGORY);
        starter.idleFor(1500);

        StickySelectorLayout selector = CompositeComponentListLayoutTest.find(activity.findViewById(R.id.content_frame), StickySelectorLayout.class);
        TextView sectionName = selector.findViewById(R.id.section_name);
        // The selector opens on its first section, Season 1, which has one row.
        assertEquals("Season 1", sectionName.getText().toString());
        assertEquals(1, rows(selector));

        selector.findViewById(R.id.section_chooser_container).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter sections = chooser.getListView().getAdapter();
        assertEquals(3, sections.getCount());
        // The chooser's row for the current section is built through its adapter and must use the
        // highlighted text color.
        TextView current = (TextView) sections.getView(0, null, chooser.getListView()).findViewById(R.id.section_row_text);
        assertEquals("Season 1", current.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.section_row_highlighted_text_color), current.getCurrentTextColor());

        // Picking index 1 switches to Season 2, which has two rows.
        shadowOf(chooser).clickOnItem(1);
        starter.idleFor(1000);
        assertEquals("Season 2", sectionName.getText().toString());
        assertEquals(2, rows(selector));

        // season 1 changes on the server; going back shows the rows loaded before
        standIns.server.store(SEASON_1, "{\"category\": {\"id\": \"season-1\", \"name\": \"Season 1\", \"vod_items\": ["
                + "{\"id\": \"x1\", \"title\": \"X1\"}, {\"id\": \"x2\", \"title\": \"X2\"}, {\"id\": \"x3\", \"title\": \"X3\"}]}}");
        // onItemClicked(0) goes back to Season 1 without the dialog. The list still shows 1 row,
        // not the 3 now stored, so the earlier rows are reused.
        selector.onItemClicked(0);
        starter.idleFor(1000);
        assertEquals(1, rows(selector));
    }

    @Test
    public void aStickySelectorOverAShowWithNoSectionsOpens() throws Exception {
        startTheApp(false);
        GenericSetBaseFragment fragment = new GenericSetBaseFragment();
        Bundle arguments = new Bundle();
        // A selector over tv-series with no child components. The test only needs the layout to be
        // found and its list to hold no rows.
        arguments.putString(GenericFragmentUtil.METADATA_JSON_KEY, "{\"componentType\": \"SELECTOR\","
                + " \"componentStyle\": {\"mComponentLayout\": \"SELECTOR_01\"}, \"sourceType\": \"CATEGORY\", \"dataSourceId\": \"tv-series\","
                + " \"components\": []}");
        fragment.setArguments(arguments);
        activity.addFragment(fragment, NavigationMenuItem.Type.SUB_CATEGORY);
        starter.idleFor(1500);

        StickySelectorLayout selector = CompositeComponentListLayoutTest.find(activity.findViewById(R.id.content_frame), StickySelectorLayout.class);
        assertEquals(0, rows(selector));
    }

    private static int rows(StickySelectorLayout selector) {
        ListAdapter adapter = ((ListView) selector.findViewById(R.id.list)).getAdapter();
        // A list with no adapter yet counts as zero rows, which the empty-show test accepts.
        return adapter == null ? 0 : adapter.getCount();
    }
}
