/*
 * Robolectric tests that open presentRN links through RNScreen.open and inspect the ReactRootView
 * that root() reports. They check the module name, the props passed as the extra_props JSON
 * string, the bundle file, reloading after the fragment comes back from the back stack, and the
 * empty container left when the bundle URL cannot be fetched. Each test uses a main screen opened
 * before it and closed after it.
 */
package com.calletro.genericapp.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.RelativeLayout;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;
import com.calletro.reactnative.RNScreen;
import com.facebook.react.ReactRootView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A presentRN url scheme opens a React Native screen of a plug-in: its bundle comes from the
 * stand-in server and the root view starts the module with the url's props.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeFragmentTest {

    private MainScreen main;

    @Before
    public void openMainScreen() throws Exception {
        main = MainScreen.open();
    }

    @After
    public void close() throws Exception {
        main.close();
    }

    @Test
    public void presentRNStartsThePluginBundleModuleWithTheUrlProps() throws Exception {
        // reactProps[greeting] adds greeting to the props, which the root view holds as JSON text
        // under extra_props.
        RNScreen screen = RNScreen.open(main, "calletro://presentRN?plugin=RNDemo&module=DemoScreen&title=Demo"
                + "&reactProps[greeting]=Hello");

        ReactRootView root = screen.root();
        assertEquals("DemoScreen", root.getJSModuleName());
        assertEquals("Hello", new JSONObject(root.getAppProperties().getString("extra_props")).getString("greeting"));
        assertTrue(root.getReactInstanceManager().getJSBundleFile().endsWith(".js"));
    }

    @Test
    public void screenShownAgainFromTheBackStackLoadsItsReactViewAgain() throws Exception {
        RNScreen screen = RNScreen.open(main, "calletro://presentRN?plugin=RNDemo&module=DemoScreen");
        FragmentManager fm = screen.activity.getSupportFragmentManager();
        // Replacing the React fragment with a blank one on the back stack and then popping it
        // makes the React fragment build its view again.
        fm.beginTransaction().replace(R.id.generic_set_fragment_frame, new Fragment()).addToBackStack(null).commit();
        // commit is asynchronous, so pending transactions are run before the pop.
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        // Polls up to 100 times with 50 ms idles, about 5 seconds in all, until the root view
        // exists again; if it never does, the next line fails on null.
        for (int i = 0; i < 100 && screen.root() == null; i++) {
            main.idle(50);
        }
        assertEquals("DemoScreen", screen.root().getJSModuleName());
    }

    @Test
    public void unwrappedPropsArePassedAsJsonAndABundleThatCannotBeFetchedShowsNoReactView() throws Exception {
        // unwrappedJSONProps=[entry] names the props to parse: entry's value, {"id":"a1"} after
        // URL decoding, becomes a JSON object, while note stays a plain string.
        RNScreen screen = RNScreen.open(main, "calletro://presentRN?plugin=RNDemo&unwrappedJSONProps=[entry]"
                + "&reactProps[entry]=%7B%22id%22%3A%22a1%22%7D&reactProps[note]=%7B%22x%22%3A1%7D");
        JSONObject props = new JSONObject(screen.root().getAppProperties().getString("extra_props"));
        assertEquals("a1", props.getJSONObject("entry").getString("id"));
        assertEquals("{\"x\":1}", props.getString("note"));
        // With no module in the link, the root view runs RNRoot.
        assertEquals("RNRoot", screen.root().getJSModuleName());

        // The url parameter points at a bundle path the test server does not have; the screen must
        // then add nothing to react_native_view_container.
        RNScreen missing = RNScreen.open(main, "calletro://presentRN?plugin=rn_demo&module=DemoScreen&url="
                + main.standIns.server.getBaseUrl() + "/accounts/demo/apps/react_native/missing.bundle.js");
        assertNull(missing.root());
        assertEquals(0, ((RelativeLayout) missing.activity.findViewById(R.id.react_native_view_container)).getChildCount());
    }
}
