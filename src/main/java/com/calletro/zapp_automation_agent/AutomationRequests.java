/*
 * Handles automation requests that report what is on screen. EnumerateElements finds the content
 * view of an unpaused activity by reflecting on the framework's ActivityThread, then walks that
 * view tree depth first, writing one JSON entry per visible text, edit or image view into an
 * "elements" array. Views implementing AutomationView may write their own entries instead. The
 * Jackson generator handed in must already be inside an object, because a field name is written
 * before the array. MethodTypeDeserializer lets Gson map a method name string onto
 * JsonRpcObject.MethodType.
 */
package com.calletro.zapp_automation_agent;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.util.APLogger;
import com.calletro.zapp_automation_agent.modal.JsonRpcObject;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

/**
 * Class that contains the parts that handle automation requests <br>
 */
public class AutomationRequests {
    private static final String logTag = AutomationRequests.class.getSimpleName();

    /**
     * Deserializes the method type of a request from its name.
     */
    public static class MethodTypeDeserializer implements JsonDeserializer<JsonRpcObject.MethodType> {
        @Override
        public JsonRpcObject.MethodType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseMethodType(json, typeOfT, context);
        }

        public JsonRpcObject.MethodType parseMethodType(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The match is on the exact constant name, case included; an unknown name makes
            // valueOf throw IllegalArgumentException rather than JsonParseException.
            return JsonRpcObject.MethodType.valueOf(json.getAsString());
        }
    }

    /**
     * The interface that describes the required behaviour of an object that can handle the requested automation command.
     */
    public interface AutomationRequestHandler {
        /**
         * Implementations write their result straight into the generator instead of returning it.
         */
        public void executeWithParams(Object params, JsonGenerator jsonGenerator) throws Exception;
    }

    /**
     * Inner impl for the element enumeration automation command
     */
    public static final class EnumerateElements implements AutomationRequestHandler {

        @Override
        public void executeWithParams(Object params, JsonGenerator jsonGenerator) throws Exception {
            APLogger.info(logTag, JsonRpcObject.MethodType.enumerateElements + " automation method requested");

            jsonGenerator.writeFieldName("elements");
            jsonGenerator.writeStartArray();

            // Null when no unpaused activity is found; reportElementTree then writes nothing,
            // which leaves an empty array.
            View currentActivityView = findCurrentActivityView();
            reportElementTree(jsonGenerator, currentActivityView);
            jsonGenerator.writeEndArray();
        }

        /**
         * The interface for a view to be a part of the automation scope
         */
        public static interface AutomationView {
            /**
             * Views implementing this are never descended into. Returning true also skips the
             * standard entry for the view itself, while false lets it be reported like a plain
             * view.
             */
            public boolean enumerateElements(JsonGenerator generator);
        }

        /**
         * Post-order walk: children are written before their parent's own entry. A view that fails
         * isViewOnScreen is pruned together with its whole subtree, and a ViewGroup adds no entry
         * of its own unless it is also a text or image view.
         */
        private void reportElementTree(JsonGenerator jsonGenerator, View view) throws Exception {
            boolean result = AutomationViewUtils.isViewOnScreen(view);
            if (jsonGenerator != null && view != null && result) {
                if (view instanceof AutomationView) {
                    AutomationView av = (AutomationView) view;
                    if (av.enumerateElements(jsonGenerator)) return;
                } else if (view instanceof ViewGroup) {
                    ViewGroup vp = (ViewGroup) view;
                    int count = vp.getChildCount();
                    for (int i = 0; i < count; ++i) {
                        reportElementTree(jsonGenerator, vp.getChildAt(i));
                    }
                }
                // An IOException while writing this one entry is logged and the walk continues
                // with the siblings. Any other exception, such as one thrown by a custom view,
                // propagates.
                try {
                    reportViewElement(jsonGenerator, view);
                } catch (IOException e) {
                    APLogger.error(logTag, "Failed reporting base element", e);
                }
            }
        }

        private void reportViewElement(JsonGenerator jsonGenerator, View view) throws IOException {
            // EditText extends TextView, so it is excluded here to reach its own branch. Views of
            // any other kind write nothing.
            if (view instanceof TextView && !(view instanceof EditText)) {
                TextView vText = (TextView) view;
                String name = "text_view";
                String title = vText.getText().toString();
                AutomationViewUtils.addGenericViewWithName(jsonGenerator, vText, name, title);
            } else if (view instanceof EditText) {
                EditText vEdit = (EditText) view;
                String name = "edit_text_view";
                String title = vEdit.getText().toString();
                AutomationViewUtils.addGenericViewWithName(jsonGenerator, vEdit, name, title);
            } else if (view instanceof ImageView) {
                ImageView vImage = (ImageView) view;
                String name = "image_view";
                String title = "none";
                AutomationViewUtils.addGenericViewWithName(jsonGenerator, vImage, name, title);
            }
        }

        /* find the content view of the activity that is currently not paused.
        Implementation explanation:
            We are accessing the activities registered in the ActivityThread #currentActivityThread instance,
            we are then enumerating these activities in order to find the one that is not paused,
            and return the content view of that activity.
        */
        private final View findCurrentActivityView() throws Exception {
            // The framework singleton and its private mActivities map are reached by reflection. A
            // missing class, method or field throws out of executeWithParams.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map<Object, Object> activities = (Map<Object, Object>) activitiesField
                    .get(activityThread);
            if (activities == null)
                return null;

            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);

                // Returns on the first record whose paused flag is false, so when several are
                // unpaused the choice follows the map's iteration order.
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity pausedActivity = (Activity) activityField.get(activityRecord);
                    // android.R.id.content is the frame that holds the layout set with
                    // setContentView, so window decor is left out of the walk.
                    return pausedActivity.findViewById(android.R.id.content);
                }
            }
            return null;
        }
    }
}
