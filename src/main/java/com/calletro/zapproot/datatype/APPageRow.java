package com.calletro.zapproot.datatype;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.PageRow;

import com.calletro.model.APModel;

/**
 * Leanback page row of the TV browse menu; the model tells which Zapp screen the row opens.
 */
public class APPageRow extends PageRow {

    private APModel apModel;

    public APPageRow(HeaderItem headerItem, APModel apModel) {
        super(headerItem);
        this.apModel = apModel;
    }

    /**
     * Returns the model whose screen this row opens.
     */
    public APModel getApModel() {
        return apModel;
    }
}
