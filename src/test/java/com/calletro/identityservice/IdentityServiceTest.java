package com.calletro.identityservice;

import android.content.Context;
import android.os.Looper;

import com.calletro.genericapp.AppStarter;
import com.calletro.identityservice.exception.APDeviceNotRegisteredExcpetion;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.model.APAccount;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loading the account registers the device with the identity service on the first run, keeps
 * its UUID for later runs and opens a session on each run.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityServiceTest {

    private Context context;
    private StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        context = RuntimeEnvironment.getApplication();
        standIns = StandIns.start(context);
        AppData.setProperty("crossDomainAccountsId", "demo");
        AppData.setProperty("bucketId", "demo-bucket");
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void firstRunRegistersTheDeviceAndLaterRunsReuseItsUuid() throws Exception {
        assertNotNull(loadAccount().await(APAccount.class));
        String uuid = AISUtil.getUUID(context);
        String token = AISUtil.getDeviceAuthToken(context);
        assertEquals(token, standIns.identity.getDevice(uuid).token);
        // Sessions can be counted after the account answer arrives, so the count is polled rather
        // than read once.
        awaitSessions(1);

        // A new registration would give the device a new token.
        assertNotNull(loadAccount().await(APAccount.class));
        assertEquals(uuid, AISUtil.getUUID(context));
        assertEquals(token, AISUtil.getDeviceAuthToken(context));
        awaitSessions(2);
    }

    @Test
    public void aRefusedSessionIsReportedAsAnUnregisteredDevice() throws Exception {
        assertNotNull(loadAccount().await(APAccount.class));
        AISUtil.setDeviceAuthToken(context, "not-the-token");

        assertNotNull(loadAccount().await(APDeviceNotRegisteredExcpetion.class));
    }

    private static Answers loadAccount() {
        Answers answers = new Answers();
        // loadBean only starts the load; answers come through the listener, so callers must await
        // them.
        new APAccountLoader(answers, "demo-account").loadBean();
        return answers;
    }

    private void awaitSessions(int count) throws InterruptedException {
        // Polls for up to 10 s; the final assert also fails when too many sessions were created,
        // e.g. 3 when 2 were awaited, since the loop stops as soon as the count reaches the
        // target.
        long end = System.currentTimeMillis() + 10000;
        while (standIns.identity.getSessionsCreated() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(count, standIns.identity.getSessionsCreated());
    }

    /**
     * Keeps every answer of a loader (results and errors), running the main looper while waiting.
     */
    static class Answers implements AsyncTaskListener<Object> {
        /**
         * Copy-on-write, so await can iterate while loader callbacks add answers.
         */
        private final List<Object> answers = new CopyOnWriteArrayList<>();

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(Object result) {
            answers.add(result);
        }

        @Override
        public void handleException(Exception e) {
            answers.add(e);
        }

        /** The first answer of this type, or null when none came within 10 s. */
        <T> T await(Class<T> type) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                // Callbacks posted to the main looper deliver their answers only while it is idled
                // here.
                shadowOf(Looper.getMainLooper()).idle();
                // All answers are scanned on each pass, so an earlier answer of another type, such
                // as an APAccount before an exception, does not hide a later match.
                for (Object answer : answers) {
                    if (type.isInstance(answer)) {
                        return type.cast(answer);
                    }
                }
                Thread.sleep(10);
            }
            return null;
        }
    }
}
