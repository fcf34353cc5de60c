package com.calletro.genericapp.zapp.components.cell.aspectratio.family7;

import com.calletro.genericapp.zapp.components.cell.aspectratio.CustomAspectRatioSetter;

/**
 * Family 7 tickers: the component ratio family 4 gives its ticker (AspectRatioManager).
 */
public class Family7TickerAspectRatioSetter extends CustomAspectRatioSetter {
    public Family7TickerAspectRatioSetter() {
        super(0.04f, 0.12f);
    }
}
