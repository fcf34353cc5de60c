/*
 * Stand-in for org.liquidplayer.javascript.JSError of LiquidCore (native, only on JitPack). The JavaScript really runs: this
 * stand-in is built on Mozilla Rhino (org.mozilla:rhino), interpreted mode.
 */
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * A JavaScript Error object.
 */
public class JSError extends JSObject {

    /**
     * {@code new Error(message)}.
     */
    public JSError(final JSContext context, final String message) {
        super(context, context.run(new JSContext.Action<Scriptable>() {
            @Override
            public Scriptable run(Context cx) {
                return cx.newObject(context.scope(), "Error", new Object[]{message});
            }
        }));
    }

    JSError(JSContext context, Scriptable error) {
        super(context, error);
    }

    public String message() {
        return property("message").toString();
    }

    /**
     * The error's stack text ("" when the engine has none).
     */
    public String stack() {
        JSValue stack = property("stack");
        return stack.isUndefined() ? "" : stack.toString();
    }
}
