package com.calletro.genericapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calletro.genericapp.activities.GenericMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandIns;

/**
 * The start command (README): runs the app against the stand-in server the way Android starts it
 * (GenericApplication, then the LAUNCHER activity GenericIntroActivity until it opens
 * GenericMainFragmentActivity), prints the main screen's visible views with their texts and saves a
 * picture of it as start-screen.png in the build folder (-Dbuild.dir, default target/). With
 * -DuiBuilder=true the app builds its screens in UI-builder mode (the Zapp screens of the stand-in's
 * river.json and the family XML). Not a test: Surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns standIns = StandIns.start(RuntimeEnvironment.getApplication());
        try {
            AppStarter starter = new AppStarter();
            starter.uiBuilder = Boolean.getBoolean("uiBuilder");
            Intent main = starter.startUntil(GenericMainFragmentActivity.class, 60000);
            for (Intent intent : starter.started) {
                System.out.println("started: " + intent.getComponent());
            }
            if (main == null) {
                throw new AssertionError("GenericIntroActivity did not open GenericMainFragmentActivity");
            }
            Activity activity = Robolectric.buildActivity(GenericMainFragmentActivity.class, main).setup().get();
            starter.idleFor(3000);
            View root = activity.getWindow().getDecorView();
            System.out.println("main screen:");
            print(root, "  ");
            save(root, new File(System.getProperty("build.dir", "target"), "start-screen.png"));
        } finally {
            standIns.stop();
        }
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    static void save(View root, File file) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + file.getPath());
        } catch (Exception | LinkageError e) {
            System.out.println("no picture (" + e + ")");
        }
    }
}
