/*
 * Stand-in for org.liquidplayer.javascript.JSObject of LiquidCore (native, only on JitPack). The JavaScript really runs: this
 * stand-in is built on Mozilla Rhino (org.mozilla:rhino), interpreted mode.
 */
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * A JavaScript object.
 */
public class JSObject extends JSValue {

    /**
     * A new empty object.
     */
    public JSObject(final JSContext context) {
        super(context, null);
        value = context.run(new JSContext.Action<Object>() {
            @Override
            public Object run(Context cx) {
                return cx.newObject(context.scope());
            }
        });
    }

    JSObject(JSContext context, Scriptable object) {
        super(context, object);
    }

    public JSContext getContext() {
        return context;
    }

    /**
     * The property's value; undefined when there is none.
     */
    public JSValue property(final String name) {
        return context.run(new JSContext.Action<JSValue>() {
            @Override
            public JSValue run(Context cx) {
                Object v = ScriptableObject.getProperty((Scriptable) value, name);
                return context.wrap(v == Scriptable.NOT_FOUND ? Undefined.instance : v);
            }
        });
    }

    /**
     * Sets a property; Java strings, numbers, booleans and JSValues become JavaScript values.
     */
    public void property(final String name, final Object v) {
        context.run(new JSContext.Action<Void>() {
            @Override
            public Void run(Context cx) {
                ScriptableObject.putProperty((Scriptable) value, name, context.toJS(v));
                return null;
            }
        });
    }
}
