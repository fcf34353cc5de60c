/*
 * Opens the main screen with AppStarter's uiBuilder flag set, finds the
 * CompositeComponentListLayout under the content frame, and waits up to 20 s for its list adapter
 * to fill. Rows are read straight from the adapter as CompositeRowHolder items. They are either
 * collapsed into one "TYPE source" entry per section or counted per data source. The reload test
 * rewrites the movies category on the StandIns server and calls reload. It then checks that the
 * sections keep their order while the grid's row count follows the new item count.
 */
package com.calletro.genericapp.components.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * In UI-builder mode the start's home screen is a composite component list (river.json's
 * home screen, family XML) whose sections get their sources from the stand-in's home collection.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositeComponentListLayoutTest {

    /**
     * Server path of the movies category. The reload test overwrites it to change what the grid
     * section shows.
     */
    static final String MOVIES = "/v12/accounts/demo-account/broadcasters/demo-broadcaster/categories/movies.json";

    private StandIns standIns;
    private AppStarter starter;
    private CompositeComponentListLayout home;

    @Before
    public void startInUiBuilderMode() throws Exception {
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        starter = new AppStarter();
        // Set before openMain, so the app starts in UI-builder mode and builds the composite list.
        starter.uiBuilder = true;
        GenericMainFragmentActivity activity = starter.openMain();
        // The component list is searched for under the content frame. A null result fails setup
        // before any test runs.
        home = find(activity.findViewById(R.id.content_frame), CompositeComponentListLayout.class);
        assertNotNull("no component list on the home screen", home);
        waitForRows();
    }

    @After
    public void stop() throws Exception {
        // IS_UI_BUILDER is turned off here, so UI-builder mode does not carry into later tests.
        AppData.setProperty(GenericAppConfigurationUtil.IS_UI_BUILDER, "false");
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void threeChildComponentsShowAsThreeSectionsInOrderAndReloadRefreshesThem() throws Exception {
        assertEquals("[CAROUSEL featured, GRID movies, LIST home]", sections().toString());
        // rowsOf counts grid rows, so 4 movies in 2 columns give 2 rows. After the store below, 5
        // movies give 3 rows, since 5 divided into 2 columns rounds up to 3.
        assertEquals("4 movies in 2 columns", 2, rowsOf("movies"));

        standIns.server.store(MOVIES, "{\"category\": {\"id\": \"movies\", \"name\": \"Movies\", \"vod_items\": ["
                + "{\"id\": \"m1\", \"title\": \"M1\"}, {\"id\": \"m2\", \"title\": \"M2\"}, {\"id\": \"m3\", \"title\": \"M3\"},"
                + "{\"id\": \"m4\", \"title\": \"M4\"}, {\"id\": \"m5\", \"title\": \"M5\"}]}}");
        // reload fetches the sources again. 1.5 s of idling lets the new category arrive and the
        // adapter rebuild before the rows are read.
        home.reload();
        starter.idleFor(1500);

        assertEquals("[CAROUSEL featured, GRID movies, LIST home]", sections().toString());
        assertEquals("5 movies in 2 columns", 3, rowsOf("movies"));
    }

    private void waitForRows() throws InterruptedException {
        // Polls in 100 ms steps for up to 20 s. On timeout it returns without failing, leaving the
        // assertions to report what is missing.
        long end = System.currentTimeMillis() + 20000;
        while (rows().isEmpty() && System.currentTimeMillis() < end) {
            starter.idleFor(100);
        }
    }

    /** The components of the list's rows, in order, each once ("TYPE source"). */
    private List<String> sections() {
        // Several rows can belong to one component, so a repeated "TYPE source" string is dropped.
        // A list rather than a set keeps the order in which sections first appear.
        List<String> sections = new ArrayList<>();
        for (CompositeRowHolder row : rows()) {
            ComponentMetaData component = row.getItemMetaData();
            String section = component.getComponentType() + " " + component.getDataSourceId();
            if (!sections.contains(section)) {
                sections.add(section);
            }
        }
        return sections;
    }

    private int rowsOf(String source) {
        int count = 0;
        for (CompositeRowHolder row : rows()) {
            // Rows with an internal type are left out, so only item rows of the given data source
            // are counted.
            if (row.getInternalType() == null && source.equals(row.getItemMetaData().getDataSourceId())) {
                count++;
            }
        }
        return count;
    }

    private List<CompositeRowHolder> rows() {
        List<CompositeRowHolder> rows = new ArrayList<>();
        // An adapter not yet set counts as no rows, which is the state waitForRows polls on.
        ListAdapter adapter = ((ListView) home.findViewById(R.id.list)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add((CompositeRowHolder) adapter.getItem(i));
        }
        return rows;
    }

    /**
     * Depth-first search starting at view itself. It returns the first match in child order, or
     * null if none matches. The other tests in this package reuse it.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
