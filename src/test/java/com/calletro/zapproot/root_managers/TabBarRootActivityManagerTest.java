package com.calletro.zapproot.root_managers;

import android.support.v4.app.Fragment;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.fragments.ScheduleFragment;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's plug-in configuration (a second one of the stand-in) picks the tab root; the
 * side-menu collection's items become tabs, as many as the tab bar takes, and a tab puts its
 * item's screen into the tab content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabBarRootActivityManagerTest.FrameworkTabHost.class, TabBarRootActivityManagerTest.FrameworkTabSpec.class})
public class TabBarRootActivityManagerTest {

    /**
     * The platform's own TabHost, in place of Robolectric's stand-in one, which keeps the tabs in
     * a list of its own and leaves the tab widget (whose tab count the tab bar reads) empty.
     */
    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    /** The platform's own tab of a TabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    private RootApp app;

    @Before
    public void startStandIns() throws Exception {
        app = new RootApp().plugins("/navigation/tab-bar-plugins.json");
    }

    @After
    public void close() throws Exception {
        app.close();
    }

    @Test
    public void tabRootShowsTheFirstFiveItemsAsTabsAndOpensTheScreenOfATab() throws Exception {
        GenericMainFragmentActivity main = app.open();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        TabWidget widget = tabs.getTabWidget();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < widget.getTabCount(); i++) {
            titles.add(((TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("Home", "News", "Shows", "TV Guide", "Live"), titles);
        assertTrue(tabContent(main) instanceof GenericSetBaseFragment);

        widget.getChildTabViewAt(3).performClick();
        app.idle(500);
        assertTrue(tabContent(main) instanceof ScheduleFragment);
    }

    private static Fragment tabContent(GenericMainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }
}
