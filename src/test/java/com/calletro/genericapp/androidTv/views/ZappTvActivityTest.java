/*
 * Tests ZappTvActivity for the models of the TV menu items. Setup matches CardClickedListenerTest:
 * reset the root manager, start StandIns and run startTv. open takes the APPageRow at the given
 * index of the browse adapter, launches it as a card would, reads the last started intent and
 * builds the activity. grid and rows look at content_frame and return null unless it holds the
 * expected fragment type, so idleUntil keeps polling while that fragment is not there yet.
 */
package com.calletro.genericapp.androidTv.views;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.MainFragment;
import com.calletro.genericapp.androidTv.TvMainActivity;
import com.calletro.genericapp.androidTv.TvMainActivityTest;
import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.androidTv.TvZappScreen;
import com.calletro.model.APModel;
import com.calletro.zapproot.datatype.APPageRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandIns;

import static com.calletro.genericapp.androidTv.TvMainActivityTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * ZappTvActivity shows the Zapp screen of a model: a screen of a detail view and one GRID
 * component is a card grid (one card per item of the grid's category) under the detail view;
 * any other screen is a detail view over rows of cards, one row per GRID component.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ZappTvActivityTest {

    private StandIns standIns;
    private AppStarter starter;
    private TvMainActivity main;

    @Before
    public void startTv() throws Exception {
        AppStarter.resetRootManager();
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        starter = new AppStarter();
        main = TvMainActivityTest.startTv(starter);
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
        AppStarter.resetRootManager();
    }

    @Test
    public void gridScreenShowsOneCardPerItemUnderTheDetailView() throws Exception {
        final Activity activity = open(0);
        // Menu item 0 (Movies) gives a grid screen. The wait ends once its adapter holds six
        // cards.
        assertTrue(starter.idleUntil(() -> grid(activity) != null && grid(activity).getAdapter().size() == 6, 10000));
        View decor = activity.getWindow().getDecorView();
        assertNotNull(findText(decor, "Movies"));
        assertNotNull(findText(decor, "Films to watch tonight"));
        assertNotNull(findText(decor, "Harbour Lights"));
        assertNotNull(findText(decor, "Lost Reel"));
    }

    @Test
    public void otherScreensShowTheDetailViewOverOneRowPerGrid() throws Exception {
        final Activity activity = open(1);
        // Menu item 1 (Series) gives detail rows. The wait ends once there are two rows, with
        // headers in component order.
        assertTrue(starter.idleUntil(() -> rows(activity) != null && rows(activity).getAdapter().size() == 2, 10000));
        ObjectAdapter rows = rows(activity).getAdapter();
        assertEquals("New episodes", ((Row) rows.get(0)).getHeaderItem().getName());
        assertEquals("Most watched", ((Row) rows.get(1)).getHeaderItem().getName());
        View decor = activity.getWindow().getDecorView();
        // Card titles appear only after a row's items load, so this waits for them separately.
        assertTrue(starter.idleUntil(() -> findText(decor, "Night Shift 1") != null, 5000));
        assertNotNull(findText(decor, "Series"));
        assertNotNull(findText(decor, "New episodes and the most watched"));
    }

    @Test
    public void aRowWhoseCategoryFailsToLoadLeavesTheOtherRows() throws Exception {
        // Changes the shared "tv_series_screen" definition from TvScreensManager before opening
        // it. The component at index 1 of its uiComponents gets the source "tv-series-missing"
        // with loadChildren on. Only that row drops out, and "Most watched" is the single row
        // left.
        TvZappScreen.ZappUiComponent failing = TvScreensManager.getInstance().getScreenForID("tv_series_screen").uiComponents.get(1);
        failing.dataSource.source = "tv-series-missing";
        failing.rules.loadChildren = true;
        final Activity activity = open(1);
        assertTrue(starter.idleUntil(() -> rows(activity) != null && rows(activity).getAdapter().size() == 1, 10000));
        assertEquals("Most watched", ((Row) rows(activity).getAdapter().get(0)).getHeaderItem().getName());
    }

    /** Opens ZappTvActivity, as a card of the model does, for the model of the TV menu item. */
    private Activity open(int menuItem) throws InterruptedException {
        MainFragment browse = (MainFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
        APModel model = ((APPageRow) browse.getAdapter().get(menuItem)).getApModel();
        // Launches as a card of the model would. The starter records the resulting intent, and the
        // activity is then built from it.
        ZappTvActivity.lunchZappTvActivity(main, model);
        starter.idleFor(100);
        Intent intent = starter.started.get(starter.started.size() - 1);
        assertEquals(ZappTvActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ZappTvActivity.class, intent).setup().get();
    }

    /**
     * Returns null while content_frame holds another fragment or none.
     */
    private static ZappGridFragment grid(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        return fragment instanceof ZappGridFragment ? (ZappGridFragment) fragment : null;
    }

    private static ZappDetailRowsFragment rows(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        return fragment instanceof ZappDetailRowsFragment ? (ZappDetailRowsFragment) fragment : null;
    }
}
