package com.calletro.genericapp.androidTv.presenters;

import android.support.v17.leanback.widget.bc;
import android.view.ViewGroup;

public class APRowPresenter extends bc {
    private static final String TAG = APRowPresenter.class.getSimpleName();

    public APRowPresenter() {
        super();
    }

    /**
     * This presenter never builds a row view holder; null goes back to the base class for every
     * parent.
     */
    @Override
    protected b createRowViewHolder(ViewGroup parent) {
        return null;
    }


    @Override
    protected void initializeRowViewHolder(bc.b holder) {
        super.initializeRowViewHolder(holder);
    }
}
