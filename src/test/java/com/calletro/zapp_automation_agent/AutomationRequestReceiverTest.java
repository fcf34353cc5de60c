/*
 * Builds a screen with two visible TextViews and one invisible TextView, then sends a JSON-RPC
 * request to AutomationRequestReceiver as an ordered broadcast and parses the reply. The
 * enumerateElements reply must echo the request id and list two elements, the first titled
 * "Title". A method the receiver does not handle must get an error object and no result.
 */
package com.calletro.zapp_automation_agent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletro.genericapp.AppStarter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UI-automation agent's requests, sent as broadcasts, enumerate the visible elements of
 * the screen in front.
 */
@RunWith(RobolectricTestRunner.class)
public class AutomationRequestReceiverTest {

    @After
    public void resetGlide() throws Exception {
        AppStarter.resetGlideTagId();
    }

    @Test
    public void enumerateElementsListsTheVisibleTextsOfTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String text : new String[] {"Title", "Subtitle"}) {
            TextView view = new TextView(activity);
            view.setText(text);
            layout.addView(view);
        }
        TextView hidden = new TextView(activity);
        hidden.setText("Hidden");
        // INVISIBLE, not GONE: the view keeps its place in the layout but must not be listed.
        hidden.setVisibility(TextView.INVISIBLE);
        layout.addView(hidden);
        activity.setContentView(layout);
        // Runs pending main-looper work, so the content view is in place before the request
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject answer = send(activity, "{\"jsonrpc\": \"2.0\", \"id\": 7, \"method\": \"enumerateElements\"}");

        assertEquals(7, answer.get("id").getAsInt());
        // Two elements are Title and Subtitle; Hidden must not be counted.
        assertEquals(2, answer.getAsJsonObject("result").getAsJsonArray("elements").size());
        assertEquals("Title", answer.getAsJsonObject("result").getAsJsonArray("elements")
                .get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void anUnknownMethodIsAnsweredWithAnError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        JsonObject answer = send(activity, "{\"jsonrpc\": \"2.0\", \"id\": 8, \"method\": \"tapElement\"}");

        // The error is expected under "error" with code -32603.
        assertEquals(-32603, answer.getAsJsonObject("error").get("code").getAsInt());
        assertTrue(!answer.has("result"));
    }

    /**
     * Sends the request to the app's own package as an ordered broadcast with RESULT_OK and no
     * initial data. The final receiver then reads the result data AutomationRequestReceiver left
     * as its reply. Idling the main looper delivers the broadcast. A null reply fails with "no
     * answer"; otherwise the reply is parsed as a JSON object.
     */
    private static JsonObject send(Context context, String request) {
        final String[] result = new String[1];
        Intent intent = new Intent(AutomationRequestReceiver.ACTION_REQUEST)
                .setPackage(context.getPackageName())
                .putExtra(AutomationRequestReceiver.EXTRA_REQUEST, request);
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no answer", result[0]);
        return new JsonParser().parse(result[0]).getAsJsonObject();
    }
}
