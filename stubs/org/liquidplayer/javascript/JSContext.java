/*
 * Stand-in for org.liquidplayer.javascript.JSContext of LiquidCore (native, only on JitPack). The JavaScript really runs: this
 * stand-in is built on Mozilla Rhino (org.mozilla:rhino), interpreted mode. One lock per context
 * serialises the threads that use it; a JavaScript error goes to the exception handler when one
 * is set, else it is thrown as a JSException.
 */
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * A JavaScript global context.
 */
public class JSContext extends JSObject {

    /**
     * Receives the JavaScript exceptions of a context.
     */
    public interface IJSExceptionHandler {
        void handle(JSException exception);
    }

    interface Action<T> {
        T run(Context cx);
    }

    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setOptimizationLevel(-1);
            return cx;
        }
    };

    private final Object lock = new Object();
    private ScriptableObject globalScope;
    private IJSExceptionHandler exceptionHandler;
    private int depth;

    public JSContext() {
        super(null, (Scriptable) null);
        context = this;
        Context cx = FACTORY.enterContext();
        try {
            globalScope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
        value = globalScope;
    }

    ScriptableObject scope() {
        return globalScope;
    }

    public void setExceptionHandler(IJSExceptionHandler handler) {
        exceptionHandler = handler;
    }

    /**
     * The global object.
     */
    public JSObject getThis() {
        return this;
    }

    /**
     * Runs the script in the global scope and returns its value.
     */
    public JSValue evaluateScript(final String script) {
        return run(new Action<JSValue>() {
            @Override
            public JSValue run(Context cx) {
                return wrap(cx.evaluateString(globalScope, script, "script", 1, null));
            }
        });
    }

    /**
     * Runs an action with an entered Rhino context under this context's lock. At the outer level
     * a JavaScript error is passed to the handler (the result is then undefined) or thrown.
     */
    @SuppressWarnings("unchecked")
    <T> T run(Action<T> action) {
        synchronized (lock) {
            Context cx = FACTORY.enterContext();
            depth++;
            try {
                T result = action.run(cx);
                if (depth == 1) {
                    cx.processMicrotasks();
                }
                return result;
            } catch (RhinoException e) {
                if (depth > 1) {
                    throw e;
                }
                JSException exception = toJSException(e);
                if (exceptionHandler == null) {
                    throw exception;
                }
                exceptionHandler.handle(exception);
                return null;
            } finally {
                depth--;
                Context.exit();
            }
        }
    }


    private JSException toJSException(RhinoException e) {
        if (e instanceof JavaScriptException && ((JavaScriptException) e).getValue() instanceof Scriptable) {
            return new JSException(new JSError(this, (Scriptable) ((JavaScriptException) e).getValue()));
        }
        JSError error = new JSError(this, e.details());
        error.property("stack", e.getScriptStackTrace());
        return new JSException(error);
    }

    /**
     * A Java wrapper of a JavaScript value.
     */
    JSValue wrap(Object v) {
        if (v instanceof Function) {
            return new JSFunction(this, (Function) v);
        }
        if (v instanceof Scriptable) {
            return v == globalScope ? this : new JSObject(this, (Scriptable) v);
        }
        return new JSValue(this, v);
    }

    /**
     * The JavaScript value of a Java one.
     */
    Object toJS(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Double) {
            return v;
        }
        if (v instanceof JSValue) {
            return ((JSValue) v).jsValue();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        return Context.javaToJS(v, globalScope);
    }
}
