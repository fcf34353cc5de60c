package com.calletro.genericapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.MainScreen;
import com.calletro.model.APPreloadURLType;
import com.calletro.util.AppData;
import com.calletro.util.ui.ApplicationPreloader;
import com.calletro.util.ui.PreloaderListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher loads the account, plug-ins, profile, collections and navigation from the
 * content server and then opens the main screen once; a failed account load stops it there.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericIntroActivityTest {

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
    public void startOpensTheMainScreenOnceWithTheHomeItems() throws Exception {
        AppStarter starter = new AppStarter();
        Intent main = starter.startUntil(GenericMainFragmentActivity.class, 60000);
        assertNotNull("the intro did not open the main screen", main);
        // One more second after the main screen opened gives the launcher time for any second
        // start, which the count below would catch.
        starter.idleFor(1000);

        // Starts are counted by component class name; opening the main screen twice would make the
        // count 2.
        int mainStarts = 0;
        for (Intent intent : starter.started) {
            if (GenericMainFragmentActivity.class.getName().equals(intent.getComponent().getClassName())) {
                mainStarts++;
            }
        }
        assertEquals(1, mainStarts);
        // The intro finishes itself once it has handed over to the main screen.
        assertTrue(starter.intro.get().isFinishing());
        // the collection ids are kept under their ui_tag; one channel makes a single-channel app
        assertEquals("side-menu", AppData.getProperty("side_menu_collection"));
        assertFalse(AppData.getBooleanProperty("isMultiChannel"));
        assertEquals("ch1", AppData.getProperty("singleChannelId"));

        // The main screen is built from the very intent the launcher started, then polled for up
        // to 10 s until the home category's "First Video" shows.
        Activity activity = Robolectric.buildActivity(GenericMainFragmentActivity.class, main).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (findText(activity.getWindow().getDecorView(), "First Video") == null && System.currentTimeMillis() < end) {
            starter.idleFor(50);
        }
        assertNotNull("the home screen does not show the home category's items",
                findText(activity.getWindow().getDecorView(), "First Video"));
    }

    @Test
    public void failedAccountLoadShowsTheErrorAndClosesWithoutTheMainScreen() throws Exception {
        // Answering the account request with status 500 and an empty body makes the account load
        // fail.
        standIns.server.route("/v12/accounts/demo-account.json", exchange -> StandInServer.send(exchange, 500, ""));

        AppStarter starter = new AppStarter();
        starter.startUntil(GenericMainFragmentActivity.class, 0);
        long end = System.currentTimeMillis() + 20000;
        // The error dialog appears asynchronously, so the test polls for up to 20 s.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            starter.idleFor(50);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no load error was shown", dialog);
        // Half a second after the dialog, the launcher still must not have started any activity.
        starter.idleFor(500);
        assertTrue(starter.started.isEmpty());

        // Confirming the dialog is what closes the intro.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        starter.idleFor(100);
        assertTrue(starter.intro.get().isFinishing());
    }

    @Test
    public void preloadPageThatFailsToLoadClosesThePreloaderOnce() {
        // A bare activity hosts the preloader, which is not added to any screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationPreloader preloader = new ApplicationPreloader(activity, null);
        final int[] finished = new int[1];
        preloader.setListener(new PreloaderListener() {
            @Override public void onIntroVideoFinished() {}
            @Override public void onPreloaderStart() {}
            @Override public void onPreloaderFinish() { finished[0]++; }
            @Override public void handlePreloaderException(Exception ex) {}
        });
        preloader.setPreloadType(APPreloadURLType.Web);
        // The callbacks below are called by hand with this same url.
        preloader.setPreloadUrl("http://127.0.0.1:9/preload.html");
        preloader.loadView();

        // the page does not load, and the web view then reports it finished all the same
        WebView page = MainScreen.views(preloader, WebView.class).get(0);
        // If the error and the page-finished callback each closed the preloader, the counter would
        // read 2.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:9/preload.html");
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:9/preload.html");
        assertEquals(1, finished[0]);
        // Closing the preloader also hides it.
        assertEquals(View.GONE, preloader.getVisibility());
    }

    /**
     * Depth first, in child order: returns the first TextView whose text equals the given string,
     * or null when none does. contentEquals compares the shown CharSequence as is, so styled text
     * matches too.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
