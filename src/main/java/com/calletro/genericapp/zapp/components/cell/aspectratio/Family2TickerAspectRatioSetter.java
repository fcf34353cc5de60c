package com.calletro.genericapp.zapp.components.cell.aspectratio;

/**
 * Family 2 tickers: the component ratio family 4 gives its ticker (AspectRatioManager).
 */
public class Family2TickerAspectRatioSetter extends CustomAspectRatioSetter {
    public Family2TickerAspectRatioSetter() {
        super(0.04f, 0.12f);
    }
}
