/*
 * Checks that commands a page sends through the web bridge start the expected screens and answer
 * the page's callbacks. The set-up opens a web page through the internal URL scheme and takes the
 * JSInterface registered on its WebView, so each test calls handleCommand directly with a command
 * name and a JSON argument, as the page's script would. Started screens are read from the last
 * intent in main.starter's record after idling. Callbacks are checked as the last URL loaded into
 * the WebView. The tear-down empties the plug-in list that the question test fills through
 * PluginManager.getInstance().
 */
package com.calletro.bridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.calletro.activities.APFacebookAuthoriziationActivity;
import com.calletro.activities.IMAPlayerActivity;
import com.calletro.activities.OrientedWebView;
import com.calletro.activities.UGCActivity;
import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.activities.GenericWebFragmentActivity;
import com.calletro.identityservice.AISUtil;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.ultimate_question.UltimateQuestionDbInterface;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.javascript.JSInterface;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The social and media commands a page sends through the web bridge reach their parts:
 * native share opens the share chooser, the Facebook token request goes through the sign-in and
 * its answer reaches the page's callback, Google+ share, native video, takeover and UGC open
 * their screens, and an answer to a question goes to the question plug-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeCommandsTest {

    /**
     * The bridge answers a page by loading a javascript: URL that calls run_callback with the
     * callback name and an object of results; tests compare the whole URL, so quoting and key
     * order matter.
     */
    private static final String CALLBACK = "javascript:jQuery.calletro.core.run_callback(";

    private MainScreen main;
    private WebView web;
    /**
     * Taken from the WebView's shadow under INTERFACE_NAME, so commands reach the bridge without
     * running any script on the page.
     */
    private JSInterface page;

    @Before
    public void openTheBridgePage() throws Exception {
        main = MainScreen.open();
        UrlSchemeUtil.handleInternalUrlScheme(main.activity, "calletro://present?type=link&title=Bridge&url=" + page("bridge.html"));
        main.idle(300);
        GenericWebFragmentActivity screen = main.follow(GenericWebFragmentActivity.class);
        // The first WebView under the screen's decor view is the one carrying the bridge.
        web = MainScreen.views(screen.getWindow().getDecorView(), WebView.class).get(0);
        page = (JSInterface) shadowOf(web).getJavascriptInterface(JSInterface.INTERFACE_NAME);
    }

    @After
    public void close() throws Exception {
        // Clears the question plug-in registered by a test so it does not stay in the manager for
        // the next one.
        PluginManager.getInstance().setPlugins(Collections.<Plugin>emptyList());
        main.close();
    }

    @Test
    public void nativeShareOpensTheShareChooserWithTheTitleAndTheLink() throws Exception {
        page.handleCommand("native_share", "{\"title\": \"Cats at home\", \"link_url\": \"" + page("art1.html") + "\"}");

        // The share chooser is titled "Share", and its text is the title, one space, then the
        // link.
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Cats at home " + page("art1.html"), share.getStringExtra(Intent.EXTRA_TEXT));
        // Only the end of the subject is checked; the part before ": Cats at home" is not
        // asserted.
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(": Cats at home"));
    }

    @Test
    public void facebookTokenRequestGoesThroughTheSignInWhoseRefusalReachesTheCallback() throws Exception {
        // The SDK is set up before the command because the sign-in screen it starts goes on to
        // start FacebookActivity.
        FacebookSdk.sdkInitialize(main.activity.getApplicationContext());
        page.handleCommand("APFacebookAskForToken", "{\"forced\": \"false\", \"callback_name\": \"token\"}");
        Intent signIn = lastStarted();
        assertEquals(APFacebookAuthoriziationActivity.class.getName(), signIn.getComponent().getClassName());

        // the Facebook login screen answers that the user did not sign in
        APFacebookAuthoriziationActivity auth = Robolectric.buildActivity(APFacebookAuthoriziationActivity.class, signIn).setup().get();
        // Set up from the started intent, the sign-in screen asks FacebookActivity for a result;
        // answering it with RESULT_CANCELED and no data plays a user who did not sign in.
        ShadowActivity.IntentForResult login = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(auth).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(auth.isFinishing());
        // The idle lets the refusal reach the page; the callback then carries the text 'null' for
        // token, expiration and permissions and an empty status.
        main.idle(100);
        assertEquals(CALLBACK + "\"token\",{'token':'null','expiration':'null','status':'','permissions':'null','appId':'000000000000000'})",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void googlePlusNativeVideoTakeoverAndUgcCommandsOpenTheirScreens() throws Exception {
        page.handleCommand("google_plus_share", "{\"text\": \"Cats at home\", \"link\": \"" + page("art1.html") + "\"}");
        Intent plus = lastStarted();
        // The Google+ screen is named by its class name as a string and receives the text under
        // action_text and the link under link_url.
        assertEquals("com.calletro.util.googleplus.APGooglePlusActionActivity", plus.getComponent().getClassName());
        // Comparing both extras as one list also shows if they are swapped.
        assertEquals(Arrays.asList("Cats at home", page("art1.html")), Arrays.asList(plus.getStringExtra("action_text"), plus.getStringExtra("link_url")));

        String clip = main.standIns.server.getBaseUrl() + "/streams/clip.mp4";
        page.handleCommand("play_video_native", "{\"video_url\": \"" + clip + "\", \"title\": \"Clip\"}");
        // the video plays after the phone preroll
        Intent player = lastStarted();
        assertEquals(IMAPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player is told to run the phone preroll extension and, through call_player, to play
        // the clip after it.
        assertEquals("preroll_android_phone", player.getStringExtra("extension_name"));
        assertTrue(player.getBooleanExtra("call_player", false));

        page.handleCommand("start_take_over_activity", "{\"url\": \"" + page("about.html") + "\"}");
        Intent takeover = lastStarted();
        assertEquals(OrientedWebView.class.getName(), takeover.getComponent().getClassName());
        // The takeover screen gets the page URL unchanged under the url extra.
        assertEquals(page("about.html"), takeover.getStringExtra("url"));

        page.handleCommand("collect_and_mail_ugc", "{\"mail\": \"ugc@example.com\"}");
        assertEquals(UGCActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void answerToAQuestionGoesToTheQuestionPluginAndItsResultToTheCallback() throws Exception {
        // The configuration is written with single quotes and turned into JSON by replacing them
        // with double quotes; it names Questions by class so the manager creates the instance, and
        // asks for no run at start-up.
        PluginManager.getInstance().setPluginConfiguration(main.activity, ("[{'plugin': {'identifier': 'questions', 'name': 'questions', 'type': 'general',"
                + " 'api': {'class_name': '" + Questions.class.getName() + "', 'require_startup_execution': 'false'}}, 'configuration_json': {}}]").replace('\'', '"'));

        page.handleCommand("APAnswerQuestion", "{\"callback_name\": \"answered\", \"question_id\": \"q7\", \"answer_value\": \"blue\"}");
        main.idle(100);
        // The instance the manager created from the configuration, which the bridge called.
        Questions questions = (Questions) PluginManager.getInstance().getInitiatedPlugin("questions").instance;
        // The list holds the three strings in the order addQuestionToUser receives them: the
        // device UUID first, then the question id, then the answer.
        assertEquals(Arrays.asList(AISUtil.getUUID(), "q7", "blue"), questions.answer);
        // The plug-in reports "true", which the page sees as {'success':true}.
        assertEquals(CALLBACK + "\"answered\",{'success':true})", shadowOf(web).getLastLoadedUrl());
    }

    /** A question plug-in that keeps the last answer it was given. */
    public static class Questions implements UltimateQuestionDbInterface {
        /**
         * Null until addQuestionToUser runs; each call replaces the previous answer.
         */
        List<String> answer;

        @Override
        public void addQuestionToUser(String questionId, String answerId, String username, AsyncTaskListener listener) {
            answer = Arrays.asList(questionId, answerId, username);
            // Completes at once, with no background work, so one idle is enough to reach the
            // callback.
            listener.onTaskComplete("true");
        }

        @Override
        public void checkIfUserAnsweredTheQuestion(String questionId, String username, AsyncTaskListener listener) {
            // Always reports null, as the tests never ask whether a question was answered.
            listener.onTaskComplete(null);
        }
    }

    private String page(String name) {
        return main.standIns.server.getBaseUrl() + "/pages/" + name;
    }

    /**
     * Idles 300 ms so the command's start reaches the record first; with nothing started the list
     * index is -1 and the call throws.
     */
    private Intent lastStarted() throws InterruptedException {
        main.idle(300);
        return main.starter.started.get(main.starter.started.size() - 1);
    }
}
