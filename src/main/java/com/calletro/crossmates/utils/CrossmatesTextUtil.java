/*
 * Applies an asset font to a TextView by resolving a string resource that holds the font file
 * name. Each weight first tries a crossmates-specific resource, then a general one, and finally
 * the crossmates regular one. setCrossmatesTypeface is a synchronized wrapper that takes the
 * arguments in the other order.
 */
package com.calletro.crossmates.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

public class CrossmatesTextUtil {

    public enum TextType {BOLD, REGULAR, LIGHT, MEDIUM}


    public static void setTypeFace(TextType textType, TextView textView) {

        Context context = textView.getContext();
        // 0 means no resource was found, and every OSUtil lookup result below is treated that way.
        int fontResId = 0;
        switch (textType) {
            case REGULAR:
                fontResId = OSUtil
                        .getStringResourceIdentifier("crossmates_font_regular");
                if (fontResId == 0) {
                    fontResId = OSUtil
                            .getStringResourceIdentifier("font_name_regular");
                }
                break;
            case LIGHT:
                fontResId = OSUtil
                        .getStringResourceIdentifier("crossmates_font_light");
                if (fontResId == 0) {
                    fontResId = OSUtil
                            .getStringResourceIdentifier("font_name_light");
                }

                break;
            case BOLD:
                fontResId = OSUtil
                        .getStringResourceIdentifier("crossmates_font_bold");
                if (fontResId == 0) {
                    fontResId = OSUtil
                            .getStringResourceIdentifier("font_name_bold");
                }
                break;
            case MEDIUM:
                fontResId = OSUtil
                        .getStringResourceIdentifier("crossmates_font_medium");
                if (fontResId == 0) {
                    fontResId = OSUtil
                            .getStringResourceIdentifier("font_name_medium");
                }
                break;

        }

        // Catches a weight that has neither name. For example, LIGHT with no crossmates_font_light
        // and no font_name_light ends here and uses the crossmates regular font.
        if (fontResId == 0) {
            fontResId = OSUtil
                    .getStringResourceIdentifier("crossmates_font_regular");
        }
        String fontName = context.getString(fontResId);
        // An empty font name leaves the current typeface unchanged. Otherwise a value such as
        // x.ttf loads fonts/x.ttf from the app's assets.
        if (!StringUtil.isEmpty(fontName)) {
            fontName = "fonts/" + fontName;
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
                    fontName);
            textView.setTypeface(typeFace);
        }
    }


    /**
     * Synchronized on the class, so calls through this wrapper run one at a time; direct
     * setTypeFace calls are not serialized.
     */
    public static synchronized void setCrossmatesTypeface(TextView textView, TextType textType) {
        setTypeFace(textType, textView);
    }
}
