/*
 * Stand-in for com.urbanairship.push.PushMessage of the Urban Airship SDK (not served): an Airship
 * push, read from the extras of its GCM message. The keys are the stand-in's own; each contains
 * "urbanairship", which is how GCMIntentService tells an Airship push from others.
 */
package com.urbanairship.push;

import android.os.Bundle;

import com.urbanairship.actions.ActionValue;
import com.urbanairship.json.JsonException;
import com.urbanairship.json.JsonValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.alert";
    public static final String EXTRA_TITLE = "com.urbanairship.title";
    public static final String EXTRA_SEND_ID = "com.urbanairship.send_id";
    public static final String EXTRA_INTERACTIVE_TYPE = "com.urbanairship.interactive_type";
    /** The actions as a JSON object: action name to its argument. */
    public static final String EXTRA_ACTIONS = "com.urbanairship.actions";
    /** The notification style as a JSON object, e.g. {"big_picture": url}. */
    public static final String EXTRA_STYLE = "com.urbanairship.style";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public String getTitle() {
        return pushBundle.getString(EXTRA_TITLE);
    }

    public String getSendId() {
        return pushBundle.getString(EXTRA_SEND_ID);
    }

    public String getInteractiveNotificationType() {
        return pushBundle.getString(EXTRA_INTERACTIVE_TYPE);
    }

    /** The push's actions by name; empty when it has none or they are no JSON object. */
    public Map<String, ActionValue> getActions() {
        Map<String, ActionValue> actions = new HashMap<>();
        try {
            JSONObject json = new JSONObject(pushBundle.getString(EXTRA_ACTIONS, "{}"));
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                Object value = json.get(name);
                String text = value instanceof String ? JSONObject.quote((String) value) : value.toString();
                actions.put(name, new ActionValue(JsonValue.parseString(text)));
            }
        } catch (JSONException | JsonException e) {
            actions.clear();
        }
        return actions;
    }

    /** All extras of the push. */
    public Bundle getPushBundle() {
        return pushBundle;
    }

    /** The style JSON text, or null. */
    public String getStylePayload() {
        return pushBundle.getString(EXTRA_STYLE);
    }
}
