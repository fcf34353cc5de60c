/*
 * The repository is wired by hand from FamilyDataStoreFactory, a memory cache, a Simple XML
 * Persister and the mapper chain. It is then asked for the metadata of ZappScreens parsed by
 * RiverJSONLoader. Results come back as a stream, read with blockingFirst or checked for errors
 * with test(). Screens come either from the SCREENS template, formatted with a family name, or
 * from the river.json file under the stubs folder. One test instead opens the main screen in UI
 * builder mode and walks families 1 to 7 through the side menu.
 */
package com.calletro.genericapp.zapp.uibuilder.repository;

import android.view.View;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.zapp.api.RiverJSONLoader;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp.uibuilder.cache.FamilyMemoryCache_Factory;
import com.calletro.genericapp.zapp.uibuilder.exceptions.FamilyParsingException;
import com.calletro.genericapp.zapp.uibuilder.mapper.CellDataMapper;
import com.calletro.genericapp.zapp.uibuilder.mapper.ComponentDataMapper;
import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenDataMapper;
import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenSizeHelper;
import com.calletro.genericapp.zapp.uibuilder.mapper.WebUrlDecoder;
import com.calletro.genericapp.zapp.uibuilder.repository.datastore.CacheFamilyDataStore;
import com.calletro.genericapp.zapp.uibuilder.repository.datastore.FamilyDataStoreFactory;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.core.Persister;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The component metadata of a Zapp screen, built from its family XML (assets) and its JSON;
 * the stand-in's screens of web view, banner, ticker, section picker and fixtures in two families;
 * in UI builder mode, each family's side-menu screen of hero, list with header, grid and
 * horizontal list.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentMetadataRepositoryTest {

    /**
     * %s is the screen's family. The hero has an item_limit of 5 and the grid an empty one. Both
     * components name FAMILY_1 in their own styles, whatever family the screen gets.
     */
    private static final String SCREENS = "[{\"id\": \"two\", \"type\": \"general_content\", \"styles\": {\"family\": \"%s\"},"
            + " \"ui_components\": ["
            + "  {\"component_type\": \"hero\", \"styles\": {\"family\": \"FAMILY_1\", \"cell_styles\": [\"HERO_1\"]},"
            + "   \"data\": {\"source\": \"featured\", \"type\": \"CALLETRO_COLLECTION\"}, \"rules\": {\"item_limit\": \"5\"}},"
            + "  {\"component_type\": \"grid\", \"styles\": {\"family\": \"FAMILY_1\", \"cell_styles\": [\"GRID_1\"]},"
            + "   \"data\": {\"source\": \"movies\", \"type\": \"CALLETRO_CATEGORY\"}, \"rules\": {\"item_limit\": \"\"}}]}]";

    private FamilyDataStoreFactory dataStoreFactory;
    private ComponentMetadataRepository repository;

    @Before
    public void buildTheRepositoryAsTheAppGraphDoes() {
        // The same helper, built with false, is shared by the cell mapper and the screen mapper.
        ScreenSizeHelper phone = new ScreenSizeHelper(false);
        dataStoreFactory = new FamilyDataStoreFactory(RuntimeEnvironment.getApplication(),
                FamilyMemoryCache_Factory.create().get(), new Persister());
        repository = new ComponentMetadataRepository(dataStoreFactory,
                new ScreenDataMapper(new ComponentDataMapper(new CellDataMapper(phone), new WebUrlDecoder()), phone));
    }

    @After
    public void resetGlide() throws Exception {
        AppStarter.resetGlideTagId();
    }

    @Test
    public void aTwoComponentScreenGivesTwoComponentsAndTheFamilyIsThenCached() {
        // Before the first read, the factory gives a store for FAMILY_1 that is not the cache
        // store.
        assertFalse(dataStoreFactory.create("FAMILY_1") instanceof CacheFamilyDataStore);

        ComponentMetaData metaData = repository.getComponentMetadata(screen("FAMILY_1")).blockingFirst();

        assertEquals(ComponentMetaData.ComponentType.COMPOSITE_COMPONENT_LIST, metaData.getComponentType());
        List<ComponentMetaData> components = metaData.getComponents();
        assertEquals(2, components.size());
        // The hero component comes out with type CAROUSEL and the family 1 carousel cell layout.
        assertEquals(ComponentMetaData.ComponentType.CAROUSEL, components.get(0).getComponentType());
        assertEquals(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_01, components.get(0).getComponentStyle().getCellLayout());
        assertEquals("featured", components.get(0).getDataSourceId());
        // The string item_limit "5" becomes a maximum item count of 5.
        assertEquals(5, components.get(0).getMaxItemsNum());
        assertEquals(ComponentMetaData.ComponentType.GRID, components.get(1).getComponentType());
        // The JSON names no column count, so the grid's 2 columns come from elsewhere.
        assertEquals(2, components.get(1).getComponentStyle().getNumOfColumns());
        assertEquals(ComponentMetaData.DataSourceType.CATEGORY, components.get(1).getSourceType());

        // After one read the factory returns the cache store, so the family was kept after it was
        // first loaded.
        assertTrue("the second request is not served from the cache",
                dataStoreFactory.create("FAMILY_1") instanceof CacheFamilyDataStore);
        assertEquals(2, repository.getComponentMetadata(screen("FAMILY_1")).blockingFirst().getComponents().size());
    }

    @Test
    public void tickerBannerSectionPickerFixturesAndWebViewAreBuiltInFamily1AndFamily2() throws Exception {
        assertWidgets("widgets", "LAYOUT_01_LIST_01");
        assertWidgets("widgets-2", "LAYOUT_02_LIST_01");
    }

    @Test
    @Config(qualifiers = "h2400dp") // a screen that shows every component at once
    public void eachFamilysSideMenuScreenShowsTheItemsOfTheMenuCategorysSectionsAndTheListsHeader() throws Exception {
        // The finally block turns isUIBuilder back off, so the flag is reset even when a family
        // fails.
        MainScreen main = MainScreen.open(true);
        try {
            for (int family = 1; family <= 7; family++) {
                main.select("Family " + family);
                View content = main.activity.findViewById(R.id.content_frame);
                // Waits until S2 E2 appears in the content and returns the item titles shown at
                // that point.
                List<String> titles = main.waitForText(content, R.id.item_primary_text, "S2 E2");
                assertTrue("family " + family + " shows " + titles,
                        titles.containsAll(Arrays.asList("Movie One", "One", "Five", "S1 E1", "S2 E1", "S2 E2")));
                assertEquals(Collections.singletonList("Five Items"), MainScreen.texts(content, R.id.header_primary_text));
            }
        } finally {
            AppData.setProperty("isUIBuilder", "false");
            main.close();
        }
    }

    @Test
    public void aFamilyWithoutReadableXmlFailsWithFamilyParsingException() {
        // FAMILY_8 has no readable XML, so the stream ends with FamilyParsingException instead of
        // a value.
        repository.getComponentMetadata(screen("FAMILY_8")).test().assertError(FamilyParsingException.class);
    }

    /** Builds the stand-in's screen and checks its five components, its fixtures in this list layout. */
    private void assertWidgets(String screenId, String listLayout) throws Exception {
        // The path is relative to the working directory the tests run in.
        String river = new String(Files.readAllBytes(Paths.get("stubs/data/accounts/demo/apps/river.json")), StandardCharsets.UTF_8);
        ZappScreen screen = null;
        for (ZappScreen each : RiverJSONLoader.parseScreens(river)) {
            // The last screen with a matching id is kept. If none matches, screen stays null.
            screen = screenId.equals(each.screenId) ? each : screen;
        }
        List<ComponentMetaData> components = repository.getComponentMetadata(screen).blockingFirst().getComponents();

        List<String> built = new ArrayList<>();
        for (ComponentMetaData component : components) {
            built.add(component.getComponentType() + " " + component.getComponentStyle().getComponentLayout()
                    + " " + component.getComponentStyle().getCellLayout());
        }
        // Each entry is type, component layout and cell layout. The web views have no cell layout,
        // and the banner and picker have no component layout. Only the fixtures' list layout
        // differs between the two families.
        assertEquals("[WEB_VIEW WEB_VIEW_01 null, BANNER null BANNER_01, SECTION_PICKER null SECTION_PICKER, FIXTURES FIXTURES "
                + listLayout + ", WEB_VIEW WEB_VIEW_01 null]", built.toString());
        // The {{base}} placeholders stay as written in the data source ids.
        assertEquals("{{base}}/pages/ticker.html", components.get(0).getDataSourceId());
        assertEquals(0.04f, components.get(0).getCellAspectRatio(), 0.001f);
        assertEquals("/demo/" + screenId + "-banner", components.get(1).getAdUnitId());
        assertEquals("seasons", components.get(2).getDataSourceId());
        // The section picker holds components of its own. The first of them is a family 1 grid
        // with 2 columns in both families.
        ComponentMetaData seasonGrid = components.get(2).getComponents().get(0);
        assertEquals(ComponentStyle.CellLayout.LAYOUT_01_GRID_01, seasonGrid.getComponentStyle().getCellLayout());
        assertEquals(2, seasonGrid.getComponentStyle().getNumOfColumns());
        assertEquals("{{base}}/feeds/fixtures.json", components.get(3).getDataSourceId());
        assertEquals("{{base}}/pages/about.html", components.get(4).getDataSourceId());
    }

    private static ZappScreen screen(String family) {
        // Only the first parsed screen is used.
        return RiverJSONLoader.parseScreens(String.format(SCREENS, family)).get(0);
    }
}
