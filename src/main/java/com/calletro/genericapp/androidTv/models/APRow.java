package com.calletro.genericapp.androidTv.models;

import androidx.leanback.widget.Row;

import com.calletro.model.APModel;

/**
 * Leanback row made from an AP model; the presenters read the model back to fill the row.
 */
public class APRow extends Row {

    private final APModel apModel;

    public APRow(APModel apModel) {
        this.apModel = apModel;
    }

    /**
     * Returns the model this row was made from.
     */
    public APModel getApModel() {
        return apModel;
    }
}
