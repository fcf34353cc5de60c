package com.calletro.genericapp.androidTv.models;

import com.calletro.model.APModel;

/**
 * The detail row of a TV screen: the screen model's name, show name and description
 * (APDetailsPresenter shows it).
 */
public class APDetailRow extends APRow {

    public APDetailRow(APModel apModel) {
        super(apModel);
    }
}
