package com.calletro.loader.json;

import android.os.Looper;

import com.calletro.app.CustomApplication;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.identityservice.AISUtil;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APCollection;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APProgramsGuide;
import com.calletro.model.APVodItem;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import standin.ContentService;
import standin.IdentityService;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J73: the loaders fetch the catalog from the stand-in content server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, manifest = Config.NONE, application = CustomApplication.class)
public class CatalogLoadersTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(new File("stubs/data"));
        ContentService.register(server);
        IdentityService.register(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        AppData.setProperty("server_url", server.getBaseUrl());
        AppData.setProperty("ais_host_url", IdentityService.hostUrl(server));
        AppData.setProperty("accountId", "demo-account");
        AppData.setProperty("broadcasterId", "demo-broadcaster");
        AppData.setProperty("crossDomainAccountsId", "demo");
        AppData.setProperty("bucketId", "demo-bucket");
    }

    @Test
    public void collectionInThreePagesIsMergedInOrder() throws Exception {
        Result result = new Result();
        new APCollectionLoader("demo-account", "demo-broadcaster", "side-menu", result).loadBean();

        APCollection collection = (APCollection) result.await();
        assertEquals(5, collection.getResults().size());
        assertEquals("home", ((APCategory) collection.getResults().get(0)).getId());
        assertTrue(collection.getResults().get(3) instanceof APChannel);
        assertEquals("v1", ((APVodItem) collection.getResults().get(4)).getId());
    }

    @Test
    public void missingCollectionTakesTheErrorPath() throws Exception {
        Result result = new Result();
        new APCollectionLoader("demo-account", "demo-broadcaster", "missing", result).loadBean();

        assertEquals(404, ((APException.APConnectionException) result.await()).getStatusCode());
    }

    @Test
    public void accountIsLoadedAfterDeviceRegistration() throws Exception {
        Result account = new Result();
        new APAccountLoader(account, "demo-account").loadBean();

        APAccount loaded = (APAccount) account.await();
        assertEquals("ch1", loaded.getChannel("ch1").getId());
        assertEquals("content", loaded.getExtension("content_category_id"));
        assertEquals("OK", AppData.getLocalizationStrings().get("ok_btn"));

        Result profile = new Result();
        new APEndUserProfileLoader(profile, "demo-account").loadBean();
        assertEquals(AISUtil.getUUID(), ((APEndUserProfile) profile.await()).getId());
    }

    @Test
    public void categoryFeedAndGuideAreLoaded() throws Exception {
        Result category = new Result();
        new APCategoryLoader(category, "home", "demo-account", "demo-broadcaster").loadBean();
        assertEquals(2, ((APCategory) category.await()).getVod_items().size());

        Result feed = new Result();
        new APAtomFeedLoader(feed, server.getBaseUrl() + "/feeds/news.json").loadBean();
        APAtomFeed atomFeed = (APAtomFeed) feed.await();
        assertEquals(2, atomFeed.getEntries().size());
        assertEquals("News", atomFeed.getEntries().get(0).getAtomFeedName());

        Result guide = new Result();
        new APProgramsGuideLoader(guide, "ch1", "demo-account").loadBean();
        assertEquals(2, ((APProgramsGuide) guide.await()).getPrograms().size());
    }

    /**
     * Keeps the first answer of a loader, running the main looper until it comes.
     */
    static class Result implements AsyncTaskListener<Object> {
        private final AtomicReference<Object> answer = new AtomicReference<>();

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(Object result) {
            answer.compareAndSet(null, result);
        }

        @Override
        public void handleException(Exception e) {
            answer.compareAndSet(null, e);
        }

        Object await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (answer.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return answer.get();
        }
    }
}
