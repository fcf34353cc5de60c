package com.calletro.zapproot.datatype;

import androidx.leanback.widget.HeaderItem;

import com.calletro.model.APModel;

/**
 * Leanback header item that carries the AP model it was made from; its name is the model's name.
 */
public class APHeaderItem extends HeaderItem {

    private APModel apModel;

    public APHeaderItem(APModel apModel) {
        super(apModel != null ? apModel.getName() : null);
        this.apModel = apModel;
    }

    /**
     * Returns the model this header was made from.
     */
    public APModel getApModel() {
        return apModel;
    }
}
