/*
 * Gives JavaScript read access to app styles and colors defined as Android resources. The module
 * constants list the supported type names. get() picks a lookup by type name, resolves the key to
 * a resource id and passes one string to the callback: a style as a JSON object of text size,
 * color and typeface, or a color as hex.
 */
package com.calletro.reactnative;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;

import com.calletro.util.OSUtil;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataProvider extends ReactContextBaseJavaModule {


    public AppDataProvider(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AppDataProvider";
    }

    /**
     * Each constant carries the string JavaScript uses, and toString returns that string rather
     * than the constant name; for example, URL_SCHEME gives urlScheme.
     */
    public enum Type {
        PROPERTIES("properties"),
        STYLES("styles"),
        COLORS("colors"),
        URL_SCHEME("urlScheme"),
        BUNDLE_IDENTIFIER("BundleIdentifier");

        private final String text;

        Type(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private static final String AVAILABLE_TYPES = "AVAILABLE_TYPES";


    /**
     * Publishes the type strings as an array under AVAILABLE_TYPES, in declaration order:
     * properties, styles, colors, urlScheme, BundleIdentifier.
     */
    @Override
    public Map<String, Object> getConstants() {
        Type[] availableTypes = Type.values();
        List<String> types = new ArrayList<>(availableTypes.length);
        for (Type type : availableTypes) {
            types.add(type.toString());
        }
        String[] typesArray = types.toArray(new String[0]);
        final Map<String, Object> constants = new HashMap<>();
        constants.put(AVAILABLE_TYPES, typesArray);
        return constants;
    }

    @ReactMethod
    public void get(final String type, final String key, final Callback fetchCallback) {
        String result = "foo";
        final Activity activity = getCurrentActivity();

        // Matching ignores case, so "Styles" and "STYLES" both select the style lookup; only
        // styles and colors have a lookup here.
        if (Type.STYLES.toString().equalsIgnoreCase(type)) {
            result = getStyleJsonForKey(activity, key);
        } else if (Type.COLORS.toString().equalsIgnoreCase(type)) {
            result = getColorStringForKey(activity, key);
        }
        fetchCallback.invoke(result);
    }

    private String getColorStringForKey(Context context, String key) {
        String result = null;
        int colorResource = OSUtil.getColorResourceIdentifier(key);
        // A resource id of zero or less means the key was not found, and the method then returns
        // null.
        if (colorResource > 0) {
            int colorValue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                colorValue = context.getResources().getColor(colorResource, context.getTheme());
            } else {
                colorValue = context.getResources().getColor(colorResource);
            }
            // Formats the packed ARGB int as eight uppercase hex digits with alpha first; opaque
            // red 0xFFFF0000 becomes #FFFF0000.
            result = String.format("#%08X", colorValue);
        }
        return result;
    }

    private String getStyleJsonForKey(Context context, String key) {
        JSONObject result = new JSONObject();
        int styleResource = OSUtil.getStyleResourceIdentifier(key);
        if (styleResource > 0) {
            // The order here fixes the TypedArray indices read below: 0 is text size, 1 is text
            // color and 2 is the custom typeface attribute.
            int[] attributeArray = {
                    android.R.attr.textSize,
                    android.R.attr.textColor,
                    OSUtil.getAttributeResourceIdentifier("customtypeface")};

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            TypedArray a = context.obtainStyledAttributes(styleResource, attributeArray);

            // A default of -1 marks an absent text size, which the positive check then skips.
            float textSize = a.getDimension(0, -1);
            if (textSize > 0) {
                // Converts pixels to density-independent units; 48 px at density 3.0 gives "16.0".
                textSize = textSize / metrics.density;
                String textSizeString = String.valueOf(textSize);
                try {
                    result.put("textSize", textSizeString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String color = a.getString(1);
            if (color != null) {
                try {
                    result.put("textColor", color);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String typefaceName = a.getString(2);
            if (typefaceName != null) {
                try {
                    result.put("customtypeface", typefaceName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returns the TypedArray to the system once all three values are read; an unknown
            // style yields "{}".
            a.recycle();
        }
        return result.toString();
    }
}
