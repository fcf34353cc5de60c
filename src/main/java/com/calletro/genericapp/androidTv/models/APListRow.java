package com.calletro.genericapp.androidTv.models;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.calletro.model.APModel;

/**
 * A row of cards made from an AP model, with the number of card lines it shows and the width of
 * its cards (APClassPresenterSelector picks the large presenter for rows as wide as the screen).
 */
public class APListRow extends ListRow {

    private int numRows = 1;
    private float width;

    /**
     * The row starts without a header; its maker gives it the model's header (APHeaderItem) where
     * the style shows one.
     */
    public APListRow(ObjectAdapter adapter, APModel apModel) {
        super(adapter);
    }

    public int getNumRows() {
        return numRows;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
