package com.calletro.loader.json;

import android.os.Looper;

import com.calletro.genericapp.AppStarter;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APCollection;
import com.calletro.model.APVodItem;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The loaders fetch the catalog from the content server; a collection served in pages
 * arrives as one; EPG urls point at the content server.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogLoadersTest {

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
    public void collectionInSevenPagesArrivesMergedInOrder() throws Exception {
        Result result = new Result();
        new APCollectionLoader("demo-account", "demo-broadcaster", "side-menu", result).loadBean();

        APCollection collection = (APCollection) result.await();
        // Seven pages merged give 28 results; positions 0, 3 and 4 check that both order and item
        // types survive the merge.
        assertEquals(28, collection.getResults().size());
        assertEquals("home", ((APCategory) collection.getResults().get(0)).getId());
        assertTrue(collection.getResults().get(3) instanceof APChannel);
        assertEquals("v1", ((APVodItem) collection.getResults().get(4)).getId());
    }

    @Test
    public void missingCollectionTakesTheErrorPath() throws Exception {
        Result result = new Result();
        new APCollectionLoader("demo-account", "demo-broadcaster", "missing", result).loadBean();

        // A 404 from the server arrives as the exception passed to handleException, not as a
        // result.
        assertEquals(404, ((APException.APConnectionException) result.await()).getStatusCode());
    }

    @Test
    public void epgUrlsPointAtTheContentServer() {
        String account = standIns.server.getBaseUrl() + "/v12/accounts/demo-account/";
        assertEquals(account + "channels/ch1/programs/epg",
                APEpgUrlLoader.getChannelUrl("ch1", "demo-account").split("\\?")[0]);
        assertEquals(account + "broadcasters/demo-broadcaster/vod_items/v1/epg",
                APEpgUrlLoader.getUrl("v1", "demo-account", "demo-broadcaster").split("\\?")[0]);
    }

    /**
     * Keeps the first answer of a loader, running the main looper until it comes.
     */
    static class Result implements AsyncTaskListener<Object> {
        /**
         * compareAndSet keeps the first answer and drops any later result or error from the same
         * loader.
         */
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
                // Answers posted to the main looper are delivered only while it is idled.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Null after 10 s without an answer; callers then fail on the cast or on the null.
            return answer.get();
        }
    }
}
