package com.calletro.util.ui.anim;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Small view animations.
 */
public class AnimationsUtil {

    private static final long FADE_IN_DURATION = 300;

    /**
     * Shows the drawable in the image view, fading it in from transparent.
     */
    public static void startFadeInAnimation(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_IN_DURATION);
        imageView.startAnimation(fadeIn);
    }
}
