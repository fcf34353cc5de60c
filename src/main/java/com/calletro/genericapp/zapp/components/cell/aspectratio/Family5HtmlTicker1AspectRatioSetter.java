package com.calletro.genericapp.zapp.components.cell.aspectratio;

/**
 * Family 5 tickers: the component ratio family 4 gives its ticker (AspectRatioManager).
 */
public class Family5HtmlTicker1AspectRatioSetter extends CustomAspectRatioSetter {
    public Family5HtmlTicker1AspectRatioSetter() {
        super(0.04f, 0.12f);
    }
}
