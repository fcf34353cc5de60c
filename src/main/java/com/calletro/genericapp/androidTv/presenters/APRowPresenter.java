/*
 * A RowPresenter subclass that builds no row view of its own: createRowViewHolder returns null,
 * and holder initialization is left entirely to the base class.
 */
package com.calletro.genericapp.androidTv.presenters;

import androidx.leanback.widget.RowPresenter;
import android.view.ViewGroup;

public class APRowPresenter extends RowPresenter {
    private static final String TAG = APRowPresenter.class.getSimpleName();

    public APRowPresenter() {
        super();
    }

    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        return null;
    }


    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
    }
}
