/*
 * Callback contract for a TV screen manager: one method receives the screen's loaded root model,
 * the other the prepared screen.
 */
package com.calletro.genericapp.androidTv.interfaces;

import com.calletro.genericapp.androidTv.TvZappScreen;
import com.calletro.model.APModel;

public interface ZappScreenTvMannagerListener {
    public void onScreenRootDataLoaded(APModel pApmodel);
    public void onScreenPrepared(TvZappScreen tvZappScreen);
}
