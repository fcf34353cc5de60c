/*
 * Builds an ad slot. init inflates the layout named by the style and places the given publisher ad
 * view in its ad frame. It then styles the container background and the text label from the style,
 * using hard-coded fallbacks. Horizontal padding is chosen by banner type and kept in a field so
 * updateAdLayout can reapply it with wrap-content height. init must run before updateAdLayout,
 * because it fills the container and params fields that updateAdLayout uses.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class BannerComponent extends RelativeLayout {
    private static final String TAG = BannerComponent.class.getSimpleName();

    /**
     * Fallbacks used when the style leaves a value empty or unparsable; the label size is in dp
     * and is parsed as a float.
     */
    private static final String DEFAULT_LABEL = "Advertisement";

    private static final String DEFAULT_BACKGROUND_COLOR = "#393939";
    private static final String DEFAULT_LABEL_COLOR = "#767676";
    private static final String DEFAULT_LABEL_SIZE = "9";
    private static final String DEFAULT_LABEL_FONT = "sans-serif";

    private View view;
    private LinearLayout container;
    private TextView title;
    private RelativeLayout.LayoutParams params;
    /**
     * Horizontal padding in pixels, set in init from the dp value returned by getPaddingByType.
     */
    private int padding = 0;

    public BannerComponent(final Context context) {
        super(context);
    }

    public BannerComponent(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final ComponentStyle style, final PublisherAdView adView) {
        final int layoutID = OSUtil.getLayoutResourceIdentifier(style.getCellLayout().getLayoutName());
        // Attaches the inflated layout to this view, so the findViewById calls below search it.
        view = LayoutInflater.from(getContext()).inflate(layoutID, this, true);
        padding = OSUtil.convertDPToPixels(getPaddingByType(style.getBannerType()));

        container = findViewById(R.id.inline_banner_container);
        // Keeps the container's own layout params so updateAdLayout can change its height in
        // place.
        params = (LayoutParams) container.getLayoutParams();
        title = findViewById(R.id.inner_banner_text);

        final FrameLayout content = findViewById(R.id.inner_banner_ad);
        // Raw gravity flags as configured for the ad frame
        content.setForegroundGravity(14);
        content.addView(adView);

        // A background color that is missing or unparsable in the style falls back to the dark
        // default through getColor.
        container.setBackgroundColor(getColor(style.getBackgroundColor(), DEFAULT_BACKGROUND_COLOR));
        setTitle(style);
        // Runs last so the padding computed above is applied to the container.
        updateAdLayout();
    }

    private void setTitle(final ComponentStyle style) {
        title.setText(StringUtil.isNotEmpty(style.getBackgroundLabelText()) ? style.getBackgroundLabelText() : DEFAULT_LABEL);
        // Size comes from the style string when non-empty, otherwise from the "9" default; for
        // example "12" gives a 12 dp label.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(StringUtil.isNotEmpty(style.getBackgroundFontSize()) ? style.getBackgroundFontSize() : DEFAULT_LABEL_SIZE));
        title.setTypeface(getFont(style.getBackgroundLabelFont(), DEFAULT_LABEL_FONT));
        title.setTextColor(getColor(style.getBackgroundLabelColor(), DEFAULT_LABEL_COLOR));
    }

    public void updateAdLayout() {
        // Sets the height to wrap content and reapplies only the left and right padding, keeping
        // the container's current top and bottom padding.
        params.height = LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(params);
        container.setPadding(padding, container.getPaddingTop(), padding, container.getPaddingBottom());
    }

    @ColorInt
    private  int getColor(final String stringColor, final String fallbackColor) {
        int color;
        // Any exception from parsing, such as an unknown color name, is caught and the fallback is
        // parsed instead; the fallback must itself be valid, or the second parse throws out of
        // this method.
        try {
            color = Color.parseColor(stringColor);
        } catch (Exception e) {
            color = Color.parseColor(fallbackColor);
            Log.e(TAG, "Color parsing failed for " + stringColor);
        }
        return color;
    }

    private Typeface getFont(final String font, final String defaultFont) {
        Typeface typeface;
        try {
            // If creating the requested family fails, the default family is created in normal
            // style instead.
            typeface = Typeface.create(font, Typeface.NORMAL);
        } catch (final Exception e) {
            typeface = Typeface.create(defaultFont, Typeface.NORMAL);
            Log.e(TAG, "Font parsing failed for " + font);
        }
        return typeface;
    }

    private int getPaddingByType(final ZappScreen.ZappComponentBannerType bannerType) {
        // Value is in dp: plain and smart banners get 0, other types get 20 on tablets and 10
        // elsewhere; init converts the result to pixels.
        int padding = 10; // Default padding for the ad component
        if (ZappScreen.ZappComponentBannerType.BANNER.equals(bannerType) || ZappScreen.ZappComponentBannerType.SMART_BANNER.equals(bannerType)) {
            padding = 0;
        } else if (OSUtil.isTablet()) {
            padding = 20;
        }

        return padding;
    }

}
