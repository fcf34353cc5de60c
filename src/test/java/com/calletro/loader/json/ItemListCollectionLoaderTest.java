/*
 * Covers two content-server loads that use CatalogLoadersTest.Result as the listener. The first is
 * an item list collection requested by a comma-separated id list. The second is the localization
 * strings fetched through AppMetaDataLoader, whose Rx subscription feeds the same Result.
 */
package com.calletro.loader.json;

import com.calletro.genericapp.AppStarter;
import com.calletro.model.APCategory;
import com.calletro.model.APItemListCollection;
import com.calletro.util.AppData;
import com.calletro.zapp.loader.AppMetaDataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import standin.StandIns;

import static org.junit.Assert.assertEquals;

/**
 * The item lists of a collection arrive in the order they were asked for; the localization
 * strings load through the LocalizationLoader from the content server.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemListCollectionLoaderTest {

    private StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void itemListsKeepTheRequestedOrder() throws Exception {
        CatalogLoadersTest.Result result = new CatalogLoadersTest.Result();
        // Ids are requested in the order latest, missing, featured; the expected result drops
        // missing and keeps the other two in the requested order.
        new APItemListCollectionLoader(result, "latest,missing,featured", "demo-account", "demo-broadcaster").loadBean();

        APItemListCollection collection = (APItemListCollection) result.await();
        // The lists are read from the item_lists field by reflection.
        List<APCategory> lists = ReflectionHelpers.getField(collection, "item_lists");
        List<String> ids = new ArrayList<>();
        for (APCategory list : lists) {
            ids.add(list.getId());
        }
        assertEquals("[latest, featured]", ids.toString());
    }

    @Test
    public void localizationLoadsFromTheAppMetadata() throws Exception {
        // Set before the metadata is created and loaded.
        AppData.setProperty("crossDomainAccountsId", "demo");
        final CatalogLoadersTest.Result result = new CatalogLoadersTest.Result();
        new AppMetaDataLoader(APAccountLoader.createMetaData()).load().subscribe(new Action1<Map>() {
            @Override
            public void call(Map strings) {
                // Handing the map to onTaskComplete lets Result.await pump the looper and return
                // it like a loader answer.
                result.onTaskComplete(strings);
            }
        });

        assertEquals("OK", ((Map) result.await()).get("ok_btn"));
    }
}
