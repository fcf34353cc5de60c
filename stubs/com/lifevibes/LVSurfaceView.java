/*
 * Stand-in for com.lifevibes.LVSurfaceView of the LifeVibes media player SDK (not served): the
 * surface the player renders to.
 */
package com.lifevibes;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The LifeVibes video surface.
 */
public class LVSurfaceView extends SurfaceView {

    public LVSurfaceView(Context context) {
        super(context);
    }
}
