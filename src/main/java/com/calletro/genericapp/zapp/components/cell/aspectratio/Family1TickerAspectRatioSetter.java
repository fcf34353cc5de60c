package com.calletro.genericapp.zapp.components.cell.aspectratio;

/**
 * Family 1 tickers: the component ratio family 4 gives its ticker (AspectRatioManager).
 */
public class Family1TickerAspectRatioSetter extends CustomAspectRatioSetter {
    public Family1TickerAspectRatioSetter() {
        super(0.04f, 0.12f);
    }
}
