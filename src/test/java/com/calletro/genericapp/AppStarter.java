package com.calletro.genericapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.request.target.ViewTarget;
import com.calletro.genericapp.activities.GenericIntroActivity;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.util.AppData;
import com.calletro.genericapp.zapp_root.RootManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does under Robolectric: the Application is already created, then
 * the LAUNCHER activity runs until it starts the main activity. Shared by the start command
 * (StartApp) and the start's tests.
 */
public final class AppStarter {

    /** Every activity intent the app started while the looper was idled, in order. */
    public final List<Intent> started = new ArrayList<>();
    public ActivityController<? extends GenericIntroActivity> intro;
    /** The launcher activity to create (the TV start: TvGenericIntroActivity). */
    public Class<? extends GenericIntroActivity> launcher = GenericIntroActivity.class;
    /** Builds the screens from the Zapp screens (river.json) instead of componentsMetaData.properties. */
    public boolean uiBuilder;

    /** Creates the launcher activity and idles until an activity of type target starts. */
    public Intent startUntil(Class<? extends Activity> target, long timeoutMillis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        intro = Robolectric.buildActivity(launcher).setup();
        if (uiBuilder) {
            // after the intro read modularapp.properties, before its loading flow reads the flag
            AppData.setProperty(GenericAppConfigurationUtil.IS_UI_BUILDER, "true");
        }
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            Intent intent = idleOnce();
            if (intent != null && intent.getComponent() != null
                    && target.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Starts the app until it opens the main screen, and creates that screen. */
    public GenericMainFragmentActivity openMain() throws InterruptedException {
        Intent main = startUntil(GenericMainFragmentActivity.class, 60000);
        if (main == null) {
            throw new AssertionError("the intro did not open the main screen");
        }
        return Robolectric.buildActivity(GenericMainFragmentActivity.class, main).setup().get();
    }

    /** Idles the main looper while background work (network, Rx, AsyncTask) goes on. */
    public void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idleOnce();
        }
    }

    /**
     * RootManager picks the root manager of the device (side menu, TV browse) once a process; a
     * start as another device type needs a new one.
     */
    public static void resetRootManager() throws ReflectiveOperationException {
        Field field = RootManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Idles until done answers true or the time is up; returns its last answer. */
    public boolean idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idleOnce();
        }
        return done.getAsBoolean();
    }

    private Intent idleOnce() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) {
            started.add(intent);
        } else {
            Thread.sleep(20);
        }
        return intent;
    }

    /**
     * Glide lets its view tag id be set once a process; the app sets it in Application.onCreate,
     * which Robolectric runs again for every test in the same class loader.
     */
    public static void resetGlideTagId() throws ReflectiveOperationException {
        for (String name : new String[] {"tagId", "isTagUsedAtLeastOnce"}) {
            Field field = ViewTarget.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("tagId") ? null : Boolean.FALSE);
        }
    }
}
