package com.calletro.util;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.calletro.util.html.ImageGetter;

/**
 * Text helpers.
 */
public class TextUtil {

    private static final String TAG = TextUtil.class.getSimpleName();

    /**
     * Shows the HTML in the text view, with its images (loaded as they arrive) and clickable
     * links; nothing for empty HTML.
     */
    public static void populateHTMLContent(Context context, TextView textView, String html) {
        if (StringUtil.isEmpty(html)) {
            textView.setText("");
            return;
        }
        textView.setText(Html.fromHtml(html, new ImageGetter(context, textView), null));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
