package com.calletro.genericapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.loader.image.ImageLoader;
import com.calletro.zapproot.internal.navigation.sidemenu.list.SimpleNavigationList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen the start opens (on the stand-in server), for the tests of the screens a user
 * reaches from it: taps a side-menu row by its title and opens the activity the app started.
 */
public final class MainScreen {

    public final StandIns standIns;
    public final AppStarter starter = new AppStarter();
    public GenericMainFragmentActivity activity;

    private MainScreen(StandIns standIns) {
        this.standIns = standIns;
    }

    /** Starts the stand-ins and the app until the main screen shows. */
    public static MainScreen open() throws Exception {
        return open(false);
    }

    /** The same, in UI-builder mode (screens from the Zapp screens) when uiBuilder. */
    public static MainScreen open(boolean uiBuilder) throws Exception {
        MainScreen screen = new MainScreen(StandIns.start(RuntimeEnvironment.getApplication()));
        screen.starter.uiBuilder = uiBuilder;
        screen.activity = screen.starter.openMain();
        screen.idle(300);
        return screen;
    }

    /** Taps the side-menu row with this title. */
    public void select(String title) throws InterruptedException {
        ListView list = views(activity.getWindow().getDecorView(), SimpleNavigationList.class).get(0);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(((ImageLoader.ImageHolder) adapter.getItem(i)).getTitle())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle(500);
                return;
            }
        }
        fail("no side-menu row " + title);
    }

    /** Creates the activity of this type that the app started last and lets it load. */
    public <T extends Activity> T follow(Class<T> type) throws InterruptedException {
        for (int i = starter.started.size() - 1; i >= 0; i--) {
            Intent intent = starter.started.get(i);
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                T opened = Robolectric.buildActivity(type, intent).setup().get();
                idle(500);
                return opened;
            }
        }
        throw new AssertionError("the app did not start " + type.getSimpleName() + ": " + starter.started);
    }

    /** Lets the background loads run and the main looper's clock go on by millis. */
    public void idle(long millis) throws InterruptedException {
        starter.idleFor(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void close() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    /** Taps the nearest clickable view that holds the shown text (a cell, a row). */
    public void click(View root, String text) throws InterruptedException {
        for (TextView view : views(root, TextView.class)) {
            if (view.isShown() && text.equals(view.getText().toString())) {
                View target = view;
                while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                idle(500);
                return;
            }
        }
        fail("nothing shows " + text);
    }

    /** Lets the screen load until a view with this id under root shows the text; the shown texts of that id. */
    public List<String> waitForText(View root, int id, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!texts(root, id).contains(text) && System.currentTimeMillis() < end) {
            idle(100);
        }
        return texts(root, id);
    }

    /** The texts of the shown views with this id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            if (view.getId() == id && view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The views of this type under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
