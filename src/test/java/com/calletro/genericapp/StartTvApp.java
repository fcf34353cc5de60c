package com.calletro.genericapp;

import android.app.Activity;
import android.content.Intent;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;

import com.calletro.genericapp.androidTv.TvGenericIntroActivity;
import com.calletro.genericapp.androidTv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandIns;

/**
 * The TV start command (README): runs the app on a television (Robolectric's television
 * qualifier) against the stand-in server the way Android starts it there (GenericApplication,
 * then the LEANBACK_LAUNCHER activity TvGenericIntroActivity until it opens TvMainActivity),
 * prints the browse screen's headers and its views with their texts (the cards of the selected
 * header) and saves a picture of it as start-tv-screen.png in the build folder. Not a test:
 * Surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTvApp {

    @Test
    public void start() throws Exception {
        AppStarter.resetRootManager();
        StandIns standIns = StandIns.start(RuntimeEnvironment.getApplication());
        try {
            AppStarter starter = new AppStarter();
            starter.launcher = TvGenericIntroActivity.class;
            Intent main = starter.startUntil(TvMainActivity.class, 60000);
            for (Intent intent : starter.started) {
                System.out.println("started: " + intent.getComponent());
            }
            if (main == null) {
                throw new AssertionError("TvGenericIntroActivity did not open TvMainActivity");
            }
            Activity activity = Robolectric.buildActivity(TvMainActivity.class, main).setup().get();
            starter.idleFor(3000);
            BrowseFragment browse = (BrowseFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
            ObjectAdapter headers = browse.getAdapter();
            System.out.println("browse headers:");
            for (int i = 0; i < headers.size(); i++) {
                System.out.println("  " + ((Row) headers.get(i)).getHeaderItem().getName());
            }
            System.out.println("browse screen:");
            StartApp.print(activity.getWindow().getDecorView(), "  ");
            StartApp.save(activity.getWindow().getDecorView(), new File(System.getProperty("build.dir", "target"), "start-tv-screen.png"));
        } finally {
            standIns.stop();
            AppStarter.resetRootManager();
            AppStarter.resetGlideTagId();
        }
    }
}
