package com.calletro.genericapp.zapp.uibuilder.repository;

import com.calletro.genericapp.AppStarter;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J37: the component metadata of a Zapp screen, built from its family XML (assets) and its JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentMetadataRepositoryTest {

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
        assertFalse(dataStoreFactory.create("FAMILY_1") instanceof CacheFamilyDataStore);

        ComponentMetaData metaData = repository.getComponentMetadata(screen("FAMILY_1")).blockingFirst();

        assertEquals(ComponentMetaData.ComponentType.COMPOSITE_COMPONENT_LIST, metaData.getComponentType());
        List<ComponentMetaData> components = metaData.getComponents();
        assertEquals(2, components.size());
        assertEquals(ComponentMetaData.ComponentType.CAROUSEL, components.get(0).getComponentType());
        assertEquals(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_01, components.get(0).getComponentStyle().getCellLayout());
        assertEquals("featured", components.get(0).getDataSourceId());
        assertEquals(5, components.get(0).getMaxItemsNum());
        assertEquals(ComponentMetaData.ComponentType.GRID, components.get(1).getComponentType());
        assertEquals(2, components.get(1).getComponentStyle().getNumOfColumns());
        assertEquals(ComponentMetaData.DataSourceType.CATEGORY, components.get(1).getSourceType());

        assertTrue("the second request is not served from the cache",
                dataStoreFactory.create("FAMILY_1") instanceof CacheFamilyDataStore);
        assertEquals(2, repository.getComponentMetadata(screen("FAMILY_1")).blockingFirst().getComponents().size());
    }

    @Test
    public void aFamilyWithoutReadableXmlFailsWithFamilyParsingException() {
        repository.getComponentMetadata(screen("FAMILY_3")).test().assertError(FamilyParsingException.class);
    }

    private static ZappScreen screen(String family) {
        return RiverJSONLoader.parseScreens(String.format(SCREENS, family)).get(0);
    }
}
