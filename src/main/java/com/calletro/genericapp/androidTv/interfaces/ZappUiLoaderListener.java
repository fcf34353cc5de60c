/*
 * Callback that receives the map from each screen UI component to its card row once loading
 * finishes.
 */
package com.calletro.genericapp.androidTv.interfaces;

import com.calletro.genericapp.androidTv.TvZappScreen;
import com.calletro.genericapp.androidTv.models.CardRow;

import java.util.Map;

public interface ZappUiLoaderListener {
    void onComponentsUpdate(Map<TvZappScreen.ZappUiComponent, CardRow> cardRowsList);
}
