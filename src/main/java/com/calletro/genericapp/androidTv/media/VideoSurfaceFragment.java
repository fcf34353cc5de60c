package com.calletro.genericapp.androidTv.media;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The surface the TV video is drawn on; TvVideoActivity puts it under the VideoConsumptionFragment,
 * which plays into it.
 */
public class VideoSurfaceFragment extends Fragment {

    private SurfaceView surfaceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surfaceView = new SurfaceView(inflater.getContext());
        return surfaceView;
    }

    /**
     * The video surface; null before the view is made.
     */
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }
}
