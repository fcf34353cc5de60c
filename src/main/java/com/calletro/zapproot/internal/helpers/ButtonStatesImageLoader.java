/*
 * Builds a StateListDrawable for a button from remotely loaded images, one image per view state.
 * Callers set buttonImageView, add StateContext entries, then call loadAll. loadAll installs an
 * empty drawable on the view at once and starts one ImageLoader per state. Each load's listener
 * adds its state to the drawable when the image arrives, or adds the default resource if the load
 * fails.
 */
package com.calletro.zapproot.internal.helpers;

import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.APImageListener;
import com.calletro.loader.image.ImageLoader.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class ButtonStatesImageLoader {

    private List<StateContext> states = new ArrayList<>();
    private StateListDrawable stateDrawable;

    public ImageView buttonImageView;

    public void addState(StateContext state) {
        states.add(state);
    }

    /**
     * buttonImageView must be set before this call, because the drawable is attached to it before
     * any image is loaded.
     */
    public void loadAll() {
        stateDrawable = new StateListDrawable();
        buttonImageView.setImageDrawable(stateDrawable);

        // One listener and one loader per state, so a failure affects only that state.
        for (StateContext state : states) {
            StateImageListener listener = new StateImageListener();
            listener.state = state;

            ImageLoader loader = new ImageLoader(listener, new ImageHolder[]{state.imageHolder});
            loader.loadImages();
        }
    }

    public class StateContext {
        public ImageHolder imageHolder;
        public int stateResId;
        public int defaultImageResId;
    }

    private class StateImageListener implements APImageListener {

        public StateContext state;

        @Override
        public void onTaskComplete(ImageHolder[] imageHolders) {
            addLoadedState(imageHolders);
        }

        @Override
        public void onRequestSent(ImageHolder imageHolder) {}

        @Override
        public void handleException(Exception e) {
            // A zero defaultImageResId means no fallback, so a failed load leaves that state out
            // entirely.
            if (state.defaultImageResId != 0) {
                stateDrawable.addState(new int[]{state.stateResId},
                        buttonImageView.getContext().getResources().getDrawable(state.defaultImageResId));
            }
        }

        @Override
        public void onTaskStart() {}

        public void addLoadedState(ImageHolder[] imageHolders) {
            // Reads the image from the state's own holder, not from the array passed in. Since
            // StateListDrawable matches states in the order they were added, match order follows
            // load completion rather than the order of addState calls.
            stateDrawable.addState(new int[]{state.stateResId}, state.imageHolder.getDrawable());
        }
    }
}
