package com.melrerel;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.calletro.genericapp.activities.GenericIntroActivity;
import com.calletro.identityservice.AISUtil;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.model.APModel;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.melrerel.tasks.InitTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the push SDK in tests as the app runs it: the stand-in server with the SDK's settings
 * pointed at it, the SDK's registration through InitTask, and waiting for its background work
 * while the main looper runs.
 */
public final class PushSdk {

    public static final String SDK_KEY = "sdk-key";

    public final Application app = RuntimeEnvironment.getApplication();
    public final StandIns standIns;

    private PushSdk() throws IOException {
        standIns = StandIns.start(app);
        // a device answers the app's icon from its manifest; Robolectric only when told
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getDrawable(app.getApplicationInfo().icon));
        // the SDK keeps its state in statics, which outlive one test
        SdkStateManager.appContext = app;
        Melrerel.setRegistered(false);
    }

    /** Starts the stand-in server and points the SDK at it. */
    public static PushSdk start() throws IOException {
        return new PushSdk();
    }

    /** Registers the device as the app does (InitTask) and returns the observer it was given. */
    public Observer register() throws Exception {
        final Observer observer = new Observer();
        new InitTask(app, SDK_KEY, "secret", GenericIntroActivity.class.getName(), true, observer).execute();
        waitFor(() -> !observer.calls().isEmpty());
        return observer;
    }

    /** Loads the account as the app's start does, which registers the device with the identity service. */
    public String registerWithIdentityService() throws Exception {
        AppData.setProperty("crossDomainAccountsId", "demo");
        AppData.setProperty("bucketId", "demo-bucket");
        new APAccountLoader(new AsyncTaskListener<APModel>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APModel result) {
            }

            @Override
            public void handleException(Exception e) {
            }
        }, "demo-account").loadBean();
        waitFor(() -> AISUtil.getUUID() != null);
        return AISUtil.getUUID();
    }

    /**
     * Delivers a push as Play services does: the app's service for the GCM receive action (from
     * the manifest) gets the message, and this waits until it has handled it.
     */
    public void receivePush(Bundle data) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(push, 0);
        push.putExtra("from", "123456789012").putExtras(data);
        runService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), push);
    }

    /** Waits for the app to start a service of type and returns its intent (others are skipped). */
    public Intent awaitStartedService(Class<? extends Service> type) throws Exception {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null && intent.getComponent() != null
                    && type.getName().equals(intent.getComponent().getClassName())) {
                found.set(intent);
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Creates a service, hands it intent as startService does and waits until it stops itself. */
    public static <T extends Service> T runService(Class<T> type, Intent intent) throws Exception {
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    /** The preferences the SDK keeps its settings in. */
    public SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The key the SDK sends for this device. */
    public String deviceKey() {
        return SdkStateManager.getAndroidId();
    }

    public void stop() {
        standIns.stop();
    }

    /** Runs the main looper until condition holds, for at most 10 s; returns whether it held. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return waitFor(condition, 10000);
    }

    /** Runs the main looper until condition holds, for at most millis; returns whether it held. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Records the registration callbacks in the order they come, from any thread. */
    public static final class Observer implements RegistrationObserver {
        private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        public List<String> calls() {
            return new ArrayList<>(calls);
        }

        @Override
        public void onRegistrationCompleted() {
            calls.add("completed");
        }

        @Override
        public void onRegistrationFailure() {
            calls.add("failure");
        }

        @Override
        public void onGeoRegistrationFailure() {
            calls.add("geo failure");
        }

        @Override
        public void onMessagesUpdateCompleted() {
            calls.add("messages");
        }
    }
}
