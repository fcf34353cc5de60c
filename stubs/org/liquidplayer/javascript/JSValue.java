/*
 * Stand-in for org.liquidplayer.javascript.JSValue of LiquidCore (native, only on JitPack). The JavaScript really runs: this
 * stand-in is built on Mozilla Rhino (org.mozilla:rhino), interpreted mode.
 */
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Undefined;

/**
 * A JavaScript value.
 */
public class JSValue {

    protected JSContext context;
    protected Object value;

    JSValue(JSContext context, Object value) {
        this.context = context;
        this.value = value;
    }

    public boolean isUndefined() {
        return Undefined.isUndefined(value);
    }

    public boolean isNull() {
        return value == null;
    }

    /**
     * The value as an object (primitives are boxed).
     */
    public JSObject toObject() {
        if (value instanceof JSObject) {
            return (JSObject) value;
        }
        return context.run(new JSContext.Action<JSObject>() {
            @Override
            public JSObject run(Context cx) {
                return (JSObject) context.wrap(Context.toObject(value, context.scope()));
            }
        });
    }

    /**
     * The value as a function; a JSException when it is not one.
     */
    public JSFunction toFunction() {
        if (value instanceof Function) {
            return (JSFunction) context.wrap(value);
        }
        throw new JSException(new JSError(context, "JSValue is not a function"));
    }

    /**
     * JSON.stringify of the value; null when it has no JSON form.
     */
    public String toJSON() {
        return context.run(new JSContext.Action<String>() {
            @Override
            public String run(Context cx) {
                Object json = NativeJSON.stringify(cx, context.scope(), value, null, null);
                return json instanceof CharSequence ? json.toString() : null;
            }
        });
    }

    @Override
    public String toString() {
        return context.run(new JSContext.Action<String>() {
            @Override
            public String run(Context cx) {
                return Context.toString(value);
            }
        });
    }

    Object jsValue() {
        return value;
    }
}
