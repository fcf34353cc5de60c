package com.calletro.genericapp.androidTv.presenters;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.calletro.genericapp.androidTv.models.APListRow;

public class APListRowPresenter extends ListRowPresenter {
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
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        // The item must be an APListRow. Its row count is applied to the holder's grid view before the
        // base bind runs.
        APListRow apListRow = (APListRow) item;
        ((ListRowPresenter.ViewHolder) holder).getGridView().setNumRows(apListRow.getNumRows());
        super.onBindRowViewHolder(holder, item);
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
    }
}
