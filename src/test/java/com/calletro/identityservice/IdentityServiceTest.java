package com.calletro.identityservice;

import android.os.Looper;

import com.calletro.app.CustomApplication;
import com.calletro.identityservice.loader.APUUIDCreateRequest;
import com.calletro.identityservice.model.APCreateSessionResponse;
import com.calletro.identityservice.model.APUUIDCreateResponse;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import standin.IdentityService;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10: the device registers with the identity service and opens sessions with its UUID.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, manifest = Config.NONE, application = CustomApplication.class)
public class IdentityServiceTest {

    private static StandInServer server;
    private static IdentityService identityService;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(new File("stubs/data"));
        identityService = IdentityService.register(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void deviceUuidIsCreatedAndASessionOpened() throws Exception {
        AppData.setProperty("ais_host_url", IdentityService.hostUrl(server));
        Result<APUUIDCreateResponse> created = new Result<>();
        new APUUIDCreateRequest(CustomApplication.getAppContext(), created, "demo-bucket").post();

        APUUIDCreateResponse response = (APUUIDCreateResponse) created.await();
        assertNotNull(response);
        assertNotNull(identityService.getDevice(AISUtil.getUUID()));

        Result<APCreateSessionResponse> session = new Result<>();
        AISUtil.createSessionFromDeviceId(CustomApplication.getAppContext(), "demo-bucket", session);
        assertTrue(session.await() instanceof APCreateSessionResponse);
        assertEquals(1, identityService.getSessionsCreated());
    }

    @Test
    public void aWrongTokenIsRefused() throws Exception {
        AppData.setProperty("ais_host_url", IdentityService.hostUrl(server));
        Result<APUUIDCreateResponse> created = new Result<>();
        new APUUIDCreateRequest(CustomApplication.getAppContext(), created, "demo-bucket").post();
        created.await();
        AISUtil.setDeviceAuthToken(CustomApplication.getAppContext(), "not-the-token");

        Result<APCreateSessionResponse> session = new Result<>();
        AISUtil.createSessionFromDeviceId(CustomApplication.getAppContext(), "demo-bucket", session);
        assertEquals(403, ((APException.APConnectionException) session.await()).getStatusCode());
    }

    /**
     * Keeps the first answer, running the main looper until it comes.
     */
    static class Result<T> implements AsyncTaskListener<T> {
        private final AtomicReference<Object> answer = new AtomicReference<>();

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(T result) {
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
