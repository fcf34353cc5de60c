/*
 * Exercises two plug-ins loaded into the main screen's plug-in list through RNScreen.addPlugins.
 * The first is a parent lock plug-in whose verification activity the storefront starts for a
 * result. The second is an ultimate-question plug-in that the React Native bridge writes answers
 * into and reads them back from. Each test gets a fresh MainScreen from openMainScreen, and close
 * closes it afterwards. The storefront is reached by clicking a VOD on that screen and building
 * the activity from the intent it started, then feeding it results through its Robolectric shadow.
 */
package com.calletro.parentlock;

import android.app.Activity;
import android.content.Intent;

import com.calletro.genericapp.MainScreen;
import com.calletro.identityservice.AISUtil;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.ultimate_question.TestUltimateQuestionPlugin;
import com.calletro.reactnative.APReactNativeBridge;
import com.calletro.reactnative.RNScreen;
import com.calletro.storefront.view.APStoreFrontActivity;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plug-ins of the app's plug-in list for the parent lock (the storefront of a locked item
 * asks for its verification first; a cancel closes the storefront) and for the ultimate-question
 * answers (stored from the bridge command APAnswerQuestion).
 */
@RunWith(RobolectricTestRunner.class)
public class ParentLockTest {

    /**
     * The screen opened before each test; openStorefront clicks through its activity and reads the
     * activities it starts.
     */
    private MainScreen main;

    @Before
    public void openMainScreen() throws Exception {
        main = MainScreen.open();
    }

    @After
    public void close() throws Exception {
        // JUnit runs this after every test, even one whose assertion failed, so each screen from
        // openMainScreen is closed.
        main.close();
    }

    @Test
    public void storefrontAsksTheParentLockPluginAndItsCancelClosesTheStorefront() throws Exception {
        // The configuration_json object is what the storefront hands to the plug-in; its pin is
        // checked below in the verification intent's configuration extra.
        RNScreen.addPlugins(main, "{\"plugin\": {\"identifier\": \"ParentLock-Android\", \"name\": \"Parent lock\", \"type\": \"menu\","
                + " \"api\": {\"class_name\": \"" + TestParentLockPlugin.class.getName() + "\"}}, \"configuration_json\": {\"pin\": \"1234\"}}");

        APStoreFrontActivity storefront = openStorefront();
        // The first activity the storefront starts for a result must be the plug-in's verification
        // flow, recognised by the VERIFY action.
        ShadowActivity.IntentForResult verification = shadowOf(storefront).getNextStartedActivityForResult();
        assertEquals(TestParentLockPlugin.VERIFY, verification.intent.getAction());
        assertEquals(3002, verification.requestCode);
        // TestParentLockPlugin copies its configuration into a HashMap extra, so the pin from
        // configuration_json arrives as a map entry.
        assertEquals("1234", ((Map) verification.intent.getSerializableExtra("configuration")).get("pin"));
        // An OK result leaves the storefront open.
        shadowOf(storefront).receiveResult(verification.intent, Activity.RESULT_OK, null);
        assertFalse(storefront.isFinishing());

        // A fresh storefront is opened so the cancel path starts from a new verification request.
        storefront = openStorefront();
        verification = shadowOf(storefront).getNextStartedActivityForResult();
        shadowOf(storefront).receiveResult(verification.intent, Activity.RESULT_CANCELED, null);
        assertTrue(storefront.isFinishing());
        // Besides finishing, the storefront reports RESULT_STOREFRONT_CLOSED to its caller, which
        // the shadow records as the result code.
        assertEquals(APStoreFrontActivity.RESULT_STOREFRONT_CLOSED, shadowOf(storefront).getResultCode());
    }

    @Test
    public void bridgeStoresTheAnswerInTheUltimateQuestionPlugin() throws Exception {
        RNScreen.addPlugins(main, "{\"plugin\": {\"identifier\": \"test_uq\", \"name\": \"Questions\", \"type\": \"general\","
                + " \"api\": {\"class_name\": \"" + TestUltimateQuestionPlugin.class.getName() + "\"}}, \"configuration_json\": {}}");
        RNScreen screen = RNScreen.open(main, "calletro://presentRN?plugin=RNDemo");
        // Commands go through the APReactNativeBridge module of an RN screen opened on the main
        // screen.
        APReactNativeBridge bridge = screen.module(APReactNativeBridge.class);

        Map<String, Object> answer = new HashMap<>();
        answer.put("callback_name", "answered");
        answer.put("question_id", "q1");
        answer.put("answer_value", "42");
        RNScreen.Answer stored = new RNScreen.Answer();
        // The reply lands in the Answer object, and screen.await(stored).value is read as a JSON
        // string with a success flag.
        bridge.handleCommand("APAnswerQuestion", WritableNativeMap.fromMap(answer), stored);
        assertTrue(new JSONObject((String) screen.await(stored).value).getBoolean("success"));
        TestUltimateQuestionPlugin plugin = (TestUltimateQuestionPlugin) PluginManager.getInstance().getInitiatedPlugin("test_uq").instance;
        // Answers are keyed by the identity UUID and the question id joined with a slash, so q1 is
        // stored under <uuid>/q1 with the value 42.
        assertEquals("42", plugin.answers.get(AISUtil.getUUID() + "/q1"));

        // The same map without answer_value still names q1, so APIsQuestionAnswered returns the
        // stored 42 in its answer_value.
        answer.remove("answer_value");
        RNScreen.Answer asked = new RNScreen.Answer();
        bridge.handleCommand("APIsQuestionAnswered", WritableNativeMap.fromMap(answer), asked);
        assertEquals("42", new JSONObject((String) screen.await(asked).value).getString("answer_value"));
    }

    /** Taps the locked VOD of the main screen and creates the storefront it opens. */
    private APStoreFrontActivity openStorefront() throws InterruptedException {
        // Clicking the item titled Second Video makes the main screen start activities for a
        // result; the loop below goes through them.
        main.click(main.activity.getWindow().getDecorView(), "Second Video");
        ShadowActivity.IntentForResult started;
        // Each call removes one recorded start, so activities started before the storefront are
        // skipped and the loop ends when none remain.
        while ((started = shadowOf(main.activity).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            // Intents with no component are skipped before the class name is compared.
            if (intent.getComponent() != null && APStoreFrontActivity.class.getName().equals(intent.getComponent().getClassName())) {
                APStoreFrontActivity storefront = Robolectric.buildActivity(APStoreFrontActivity.class, intent).setup().get();
                // The idle after setup lets the storefront's posted work run before the caller
                // reads the activities it started.
                main.idle(300);
                return storefront;
            }
        }
        // Fails the test when every started activity was checked and none was the storefront.
        throw new AssertionError("no storefront");
    }
}
