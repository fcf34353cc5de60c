package com.calletro.genericapp.zapp.components.cell.aspectratio.family3;

import com.calletro.genericapp.zapp.components.cell.aspectratio.CustomAspectRatioSetter;

/**
 * Family 3 tickers: the component ratio family 4 gives its ticker (AspectRatioManager).
 */
public class Family3TickerAspectRatioSetter extends CustomAspectRatioSetter {
    public Family3TickerAspectRatioSetter() {
        super(0.04f, 0.12f);
    }
}
