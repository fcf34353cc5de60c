/*
 * Checks the side menu root that a RootApp builds with side_menu_collection_android set to
 * navigation: the plain list, the two-level list (menu_flavor 2) and the drag-and-drop list
 * (menu_flavor 3). Each test adds its own settings, or a saved order preference, before open()
 * starts the app, since the root is picked during the start. Drawer moves are settled by idling
 * the loopers, and list contents are read through ImageLoader.ImageHolder titles. The helpers
 * share the one RootApp of the test.
 */
package com.calletro.zapproot.root_managers;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSearchActivity;
import com.calletro.genericapp.fragments.GenericSettingsPreferenceFragment;
import com.calletro.genericapp.fragments.ScheduleFragment;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.PreferenceUtil;
import com.calletro.zapproot.internal.navigation.sidemenu.list.DragNdropNavigationList;
import com.calletro.zapproot.internal.navigation.sidemenu.list.SimpleNavigationList;
import com.calletro.zapproot.internal.navigation.sidemenu.list.TwoLevelNavigationList;
import com.calletro.zapproot.internal.navigation.sidemenu.list.adapter.SwappableImageAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The side menu shows the items of its collection of the stand-in (the setting
 * side_menu_collection_android names a collection of 4), tells the main screen of a selection and
 * closes the drawer; the two-level list, the search box and the drag-and-drop order follow the
 * app data.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuRootActivityManagerTest {

    /**
     * Made anew for each test; close() clears its settings, plug-ins and root manager so the next
     * test starts from nothing.
     */
    private RootApp app;

    @Before
    public void startStandIns() throws Exception {
        // Every test uses the navigation collection, whose four items the assertions below name.
        app = new RootApp().set("side_menu_collection_android", "navigation");
    }

    @After
    public void close() throws Exception {
        // Without this, settings and the root manager kept in statics would carry into the next
        // test.
        app.close();
    }

    @Test
    public void drawerListsTheFourItemsAndASelectionOpensItsScreenAndClosesTheDrawer() throws Exception {
        // open() runs the whole start and the first setup of the main screen, so the list is
        // filled when it returns.
        GenericMainFragmentActivity main = app.open();
        ListView list = MainScreen.views(main.getWindow().getDecorView(), SimpleNavigationList.class).get(0);
        // The collection's order: Home 0, Shows 1, TV Guide 2, Settings 3.
        assertEquals(Arrays.asList("Home", "Shows", "TV Guide", "Settings"), titles(list.getAdapter()));

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.top_bar_toggle_button).performClick();
        // Without settling, the drawer would still be sliding and isDrawerOpen would be false.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        // Position 2 is TV Guide, whose screen is the schedule; the selection must also close the
        // drawer.
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        settle(drawer);
        assertTrue(content(main) instanceof ScheduleFragment);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void twoLevelListLoadsTheChildrenOfATopLevelCategoryAndTheSearchBoxOpensSearch() throws Exception {
        // Both settings must be set before open(), as the root reads them during the start.
        app.set("menu_flavor", "2").set("shouldDisplaySearchBox", "true");
        GenericMainFragmentActivity main = app.open();
        ExpandableListView list = MainScreen.views(main.getWindow().getDecorView(), TwoLevelNavigationList.class).get(0);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(4, adapter.getGroupCount());

        // With no group expanded yet, flat position 1 is group 1, the Shows category.
        list.performItemClick(null, 1, adapter.getGroupId(1));
        // The children come from a load, so they are only there after the loopers have run.
        app.idle(500);
        assertTrue(list.isGroupExpanded(1));
        List<String> children = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(1); i++) {
            children.add(((ImageLoader.ImageHolder) adapter.getChild(1, i)).getTitle());
        }
        assertEquals(Arrays.asList("Demo Show", "Cat Show", "Dog"), children);

        // With group 0 closed, group 1 sits at flat position 1 and its children start at 2, so
        // child 1 (Cat Show) is flat position 3.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        app.idle(500);
        assertEquals("Cat Show", ((TextView) main.findViewById(R.id.top_bar_title)).getText().toString());

        main.findViewById(R.id.search_text_box).requestFocus();
        app.idle(200);
        // The last intent the starter recorded is the one the focused search box started.
        Intent search = app.starter.started.get(app.starter.started.size() - 1);
        assertEquals(GenericSearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void draggedOrderIsSavedAndReadBackAtTheNextStartAndTheFirstItemStays() throws Exception {
        // Flavor 3 gives the drag-and-drop list; the saved order is kept in the
        // navigation_saved_order preference.
        app.set("menu_flavor", "3");
        GenericMainFragmentActivity main = app.open();
        DragNdropNavigationList list = MainScreen.views(main.getWindow().getDecorView(), DragNdropNavigationList.class).get(0);
        SwappableImageAdapter adapter = (SwappableImageAdapter) list.getAdapter();

        // the list's drag: Settings passes TV Guide and Shows, then the move ends
        adapter.swapItems(3, 2);
        // Starting from Home, Shows, TV Guide, Settings, swap(3,2) gives Home, Shows, Settings, TV
        // Guide and swap(2,1) gives Home, Settings, Shows, TV Guide.
        adapter.swapItems(2, 1);
        // Only the end of the move stores the order; the swaps alone only change the adapter.
        list.onItemMoved(3, 1);
        assertEquals(Arrays.asList("Home", "Settings", "Shows", "TV Guide"), titles(adapter));
        // Kept to show that the refused move below leaves the stored order as it was.
        String saved = PreferenceUtil.getInstance().getStringPref("navigation_saved_order", null);

        // This would put Settings in front of Home; onItemMoved refuses it, puts Home back first
        // and shows a toast.
        adapter.swapItems(1, 0);
        list.onItemMoved(1, 0);
        assertEquals(Arrays.asList("Home", "Settings", "Shows", "TV Guide"), titles(adapter));
        assertEquals("The first item cannot be moved", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(saved, PreferenceUtil.getInstance().getStringPref("navigation_saved_order", null));

        // A new main screen from the same intent, with the same root manager, reads the order back
        // from the preference.
        main = app.reopen();
        list = MainScreen.views(main.getWindow().getDecorView(), DragNdropNavigationList.class).get(0);
        assertEquals(Arrays.asList("Home", "Settings", "Shows", "TV Guide"), titles(list.getAdapter()));
        // Position 1 is now Settings, so the click must open the settings fragment.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        app.idle(500);
        assertTrue(content(main) instanceof GenericSettingsPreferenceFragment);
    }

    @Test
    public void aSavedOrderWithAnItemNoLongerInTheMenuShowsEachItemOnce() throws Exception {
        app.set("menu_flavor", "3");
        // The stored order holds a key, gone, that matches none of the four items besides the four
        // that do.
        PreferenceUtil.getInstance().setStringPref("navigation_saved_order",
                "{\"home\":0,\"gone\":1,\"shows\":2,\"epg\":3,\"settings-menu\":4}");
        GenericMainFragmentActivity main = app.open();
        DragNdropNavigationList list = MainScreen.views(main.getWindow().getDecorView(), DragNdropNavigationList.class).get(0);
        // Each title must show once and none may be doubled or dropped because of the extra key.
        assertEquals(Arrays.asList("Home", "Shows", "TV Guide", "Settings"), titles(list.getAdapter()));
    }

    /** Lets the drawer slide to its end; Robolectric draws no frames, which would run each step. */
    private void settle(DrawerLayout drawer) throws InterruptedException {
        // The first idle runs the posted work that starts the slide.
        app.idle(500);
        drawer.computeScroll();
        drawer.computeScroll();
        // A short idle lets the work that follows the end of the slide run.
        app.idle(100);
    }

    /**
     * Every item must be an ImageLoader.ImageHolder, or the cast fails; it serves the plain and
     * the drag-and-drop lists alike.
     */
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((ImageLoader.ImageHolder) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private static Fragment content(GenericMainFragmentActivity main) {
        // The screen a menu item opens is the fragment placed in content_frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
