/*
 * Stand-in for org.liquidplayer.javascript.JSException of LiquidCore (native, only on JitPack). The JavaScript really runs: this
 * stand-in is built on Mozilla Rhino (org.mozilla:rhino), interpreted mode.
 */
package org.liquidplayer.javascript;

/**
 * A JavaScript exception, carrying the thrown Error.
 */
public class JSException extends RuntimeException {

    private final JSError error;

    public JSException(JSError error) {
        super(error.message());
        this.error = error;
    }

    public JSError getError() {
        return error;
    }
}
