/*
 * Stand-in for android.support.v7.app.MediaRouteButton of the mediarouter-v7 library (not served).
 * The project uses it only as a View that the cast framework sets up and shows or hides.
 */
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The cast button; a plain View here.
 */
public class MediaRouteButton extends View {

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
