package com.calletro.genericapp.androidTv.presenters;

import android.support.v17.leanback.widget.ae;
import android.support.v17.leanback.widget.bc;

import com.calletro.genericapp.androidTv.models.APListRow;

public class APListRowPresenter extends ae {
    private static final String TAG = APListRowPresenter.class.getSimpleName();

    public APListRowPresenter() {
        super();
        setSelectEffectEnabled(false);
    }

    /**
     * The count passed to super is only an initial value; each bind sets the row's own count.
     */
    public APListRowPresenter(int numberOfRows) {
        super(numberOfRows);
        setSelectEffectEnabled(false);
    }

    @Override
    protected void onBindRowViewHolder(bc.b holder, Object item) {
        // The item must be an APListRow. Its row count is applied to the holder's a() before the
        // base bind runs.
        APListRow apListRow = (APListRow) item;
        ((ae.b) holder).a().setNumRows(apListRow.getNumRows());
        super.onBindRowViewHolder(holder, item);
    }

    @Override
    protected void initializeRowViewHolder(bc.b holder) {
        super.initializeRowViewHolder(holder);
    }
}
