package com.calletro.genericapp.zapp.components.cell.aspectratio.family6;

import com.calletro.genericapp.zapp.components.cell.aspectratio.CustomAspectRatioSetter;

/**
 * Family 6 tickers: the component ratio family 4 gives its ticker (AspectRatioManager).
 */
public class Family6TickerAspectRatioSetter extends CustomAspectRatioSetter {
    public Family6TickerAspectRatioSetter() {
        super(0.04f, 0.12f);
    }
}
