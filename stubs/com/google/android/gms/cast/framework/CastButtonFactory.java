/*
 * Stand-in for com.google.android.gms.cast.framework.CastButtonFactory of the Cast framework (not
 * served).
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

/**
 * Sets up cast buttons.
 */
public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    /**
     * Ties the button to the shared CastContext (which reads the cast options).
     */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        CastContext.getSharedInstance(context);
        button.setContentDescription("cast");
    }
}
