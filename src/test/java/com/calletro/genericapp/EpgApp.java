package com.calletro.genericapp;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.adapters.SchedulePageFragmentAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.AppData;
import com.calletro.zapproot.internal.navigation.sidemenu.list.BaseNavigationList;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app started on the stand-in server up to its main screen, for the tests of the EPG, the live
 * drawer and program reminders: taps side-menu items and finds views by their text.
 */
public final class EpgApp {

    private static final String CATEGORIES = "/v12/accounts/demo-account/broadcasters/demo-broadcaster/categories/";

    public final StandIns standIns;
    public final AppStarter starter = new AppStarter();
    public GenericMainFragmentActivity main;
    private final List<String> settings = new ArrayList<>();

    private EpgApp(StandIns standIns) {
        this.standIns = standIns;
    }

    /**
     * Starts the app. multiChannel: the server's channel order names the three channels of
     * epg-channels.json instead of the demo channel alone, so the app starts as a multi-channel app.
     */
    public static EpgApp start(boolean multiChannel) throws Exception {
        EpgApp app = new EpgApp(StandIns.start(RuntimeEnvironment.getApplication()));
        if (multiChannel) {
            app.standIns.server.store(CATEGORIES + "channels.json",
                    app.standIns.server.readDataFile(CATEGORIES + "epg-channels.json"));
        }
        app.main = app.starter.openMain();
        app.starter.idleFor(200);
        return app;
    }

    /** Taps the side-menu item of that title, as the user does in the drawer. */
    public void tapMenuItem(String title) throws InterruptedException {
        AdapterView<?> menu = findMenu(main.getWindow().getDecorView());
        assertNotNull("no side menu", menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(((ImageLoader.ImageHolder) menu.getItemAtPosition(i)).getTitle())) {
                menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
                starter.idleFor(300);
                return;
            }
        }
        throw new AssertionError("no side-menu item " + title);
    }

    /** Opens the EPG from the side menu and returns the program list of a day (0: today) once it shows. */
    public ListView openEpgDay(int day) throws InterruptedException {
        tapMenuItem("TV Guide");
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpEpgPager);
        final Fragment page = ((SchedulePageFragmentAdapter) pager.getAdapter()).getItem(day);
        waitFor("the day's programs did not load", () -> page.getView() != null
                && ((ListView) page.getView().findViewById(R.id.lvEpgList)).getAdapter() != null);
        starter.idleFor(200);
        return (ListView) page.getView().findViewById(R.id.lvEpgList);
    }

    /** Idles the main looper until condition holds; fails after 15 s. */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            starter.idleFor(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The name of the program on air on the channel, as the stand-in server computes it. */
    public String onAir(String channelId) throws Exception {
        URL url = new URL(standIns.server.getBaseUrl() + "/v12/accounts/demo-account/channels/" + channelId + ".json");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject channel = new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("channel");
            return channel.getAsJsonObject("next_program").get("name").getAsString();
        }
    }

    /** The activity the app started last. */
    public Intent lastStarted() throws InterruptedException {
        starter.idleFor(100);
        return starter.started.get(starter.started.size() - 1);
    }

    /** Sets an app setting (AppData property) for this test; stop() removes it again. */
    public void set(String name, String value) {
        settings.add(name);
        AppData.setProperty(name, value);
    }

    public void stop() throws Exception {
        for (String name : settings) {
            AppData.setProperty(name, null);
        }
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    /** The first TextView under view that shows text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AdapterView<?> findMenu(View view) {
        if (view instanceof BaseNavigationList) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = findMenu(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
