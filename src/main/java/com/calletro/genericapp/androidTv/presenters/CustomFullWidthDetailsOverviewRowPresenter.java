package com.calletro.genericapp.androidTv.presenters;

import android.support.v17.leanback.widget.av;
import android.support.v17.leanback.widget.bc;
import android.support.v17.leanback.widget.s;
import android.util.Log;

public class CustomFullWidthDetailsOverviewRowPresenter extends s {
    private static final String TAG = CustomFullWidthDetailsOverviewRowPresenter.class.getSimpleName();

    public CustomFullWidthDetailsOverviewRowPresenter(av detailsPresenter) {
        super(detailsPresenter);
    }

    @Override
    protected void onRowViewAttachedToWindow(bc.b holder) {
        Log.v(TAG, "onRowViewAttachedToWindow");
        super.onRowViewAttachedToWindow(holder);
    }

    @Override
    protected void onBindRowViewHolder(bc.b holder, Object item) {
        Log.v(TAG, "onBindRowViewHolder");
        super.onBindRowViewHolder(holder, item);
    }

    @Override
    protected void onLayoutOverviewFrame(s.c viewHolder, int oldState, boolean logoChanged) {
        Log.v(TAG, "onLayoutOverviewFrame");
        // always lay out the overview in the small state
        setState(viewHolder, 2);
        super.onLayoutOverviewFrame(viewHolder, oldState, logoChanged);
    }

}
