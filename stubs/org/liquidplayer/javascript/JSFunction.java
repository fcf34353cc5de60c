/*
 * Stand-in for org.liquidplayer.javascript.JSFunction of LiquidCore (native, only on JitPack). The JavaScript really runs: this
 * stand-in is built on Mozilla Rhino (org.mozilla:rhino), interpreted mode. A subclass made with a
 * method name becomes a JavaScript function that calls that Java method of the subclass; its
 * arguments are converted to the method's parameter types, and getThis() is the JavaScript
 * 'this' of the call (for 'new', the new object).
 */
package org.liquidplayer.javascript;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A JavaScript function, either one made in JavaScript or one backed by a Java method.
 */
public class JSFunction extends JSObject {

    private Method method;
    private JSObject currentThis;

    /**
     * A function that calls this object's method of the given name.
     */
    public JSFunction(JSContext context, String methodName) {
        super(context, (Scriptable) null);
        init(findMethod(methodName));
    }

    /**
     * A function (also usable with 'new') that calls the given method of this object.
     */
    public JSFunction(JSContext context, Method method, Class<? extends JSObject> instanceClass) {
        // The instanceClass argument is ignored in this stub, so calling the function with 'new'
        // yields a plain JavaScript object, or whatever object the method returns. LiquidCore
        // instead makes the new object an instance of instanceClass.
        super(context, (Scriptable) null);
        init(method);
    }

    JSFunction(JSContext context, Function function) {
        super(context, function);
    }

    private Method findMethod(String name) {
        for (Class<?> c = getClass(); c != null && c != JSFunction.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && !m.isBridge()) {
                    return m;
                }
            }
        }
        throw new IllegalArgumentException("No method " + name + " in " + getClass().getName());
    }

    private void init(final Method javaMethod) {
        method = javaMethod;
        method.setAccessible(true);
        value = context.run(new JSContext.Action<Object>() {
            @Override
            public Object run(Context cx) {
                BaseFunction function = new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                        return invoke(thisObj, args);
                    }

                    @Override
                    public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
                        Scriptable object = cx.newObject(scope);
                        Object result = invoke(object, args);
                        return result instanceof Scriptable ? (Scriptable) result : object;
                    }

                    @Override
                    public String getFunctionName() {
                        return javaMethod.getName();
                    }
                };
                ScriptRuntime.setFunctionProtoAndParent(function, context.scope());
                return function;
            }
        });
    }

    private Object invoke(Scriptable thisObj, Object[] args) {
        JSObject previousThis = currentThis;
        JSValue self = context.wrap(thisObj);
        currentThis = self instanceof JSObject ? (JSObject) self : null;
        try {
            Object result = method.invoke(this, toJava(args));
            return method.getReturnType() == void.class ? Undefined.instance : context.toJS(result);
        } catch (InvocationTargetException e) {
            throw Context.throwAsScriptRuntimeEx(e.getCause());
        } catch (IllegalAccessException e) {
            throw Context.throwAsScriptRuntimeEx(e);
        } finally {
            currentThis = previousThis;
        }
    }

    private Object[] toJava(Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] javaArgs = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (method.isVarArgs() && i == types.length - 1) {
                Class<?> componentType = types[i].getComponentType();
                int count = Math.max(0, args.length - i);
                Object array = Array.newInstance(componentType, count);
                for (int j = 0; j < count; j++) {
                    Array.set(array, j, convert(args[i + j], componentType));
                }
                javaArgs[i] = array;
            } else {
                javaArgs[i] = convert(i < args.length ? args[i] : Undefined.instance, types[i]);
            }
        }
        return javaArgs;
    }

    private Object convert(Object v, Class<?> type) {
        boolean missing = v == null || Undefined.isUndefined(v);
        if (JSValue.class.isAssignableFrom(type)) {
            JSValue wrapped = context.wrap(v);
            return type.isInstance(wrapped) ? wrapped : null;
        }
        if (type == String.class) {
            return missing ? null : Context.toString(v);
        }
        if (type == Boolean.class || type == boolean.class) {
            return missing ? (type == boolean.class ? Boolean.FALSE : null) : (Object) Context.toBoolean(v);
        }
        if (type == Integer.class || type == int.class) {
            return missing ? (type == int.class ? 0 : null) : (Object) (int) Context.toNumber(v);
        }
        if (type == Long.class || type == long.class) {
            return missing ? (type == long.class ? 0L : null) : (Object) (long) Context.toNumber(v);
        }
        if (type == Double.class || type == double.class) {
            return missing ? (type == double.class ? 0d : null) : (Object) Context.toNumber(v);
        }
        if (type == Float.class || type == float.class) {
            return missing ? (type == float.class ? 0f : null) : (Object) (float) Context.toNumber(v);
        }
        return missing ? null : Context.jsToJava(v, type);
    }

    /**
     * The JavaScript 'this' of the Java method now running.
     */
    public JSObject getThis() {
        return currentThis;
    }

    /**
     * Calls the function with the given 'this' (null: undefined) and arguments.
     */
    public JSValue call(final JSObject thiz, final Object... args) {
        return context.run(new JSContext.Action<JSValue>() {
            @Override
            public JSValue run(Context cx) {
                Scriptable thisObj = thiz != null ? (Scriptable) thiz.jsValue() : null;
                return context.wrap(((Function) value).call(cx, context.scope(), thisObj, toJS(args)));
            }
        });
    }

    public JSValue call() {
        return call(null);
    }

    /**
     * {@code new function(args)}.
     */
    public JSObject newInstance(final Object... args) {
        return context.run(new JSContext.Action<JSObject>() {
            @Override
            public JSObject run(Context cx) {
                return (JSObject) context.wrap(((Function) value).construct(cx, context.scope(), toJS(args)));
            }
        });
    }

    private Object[] toJS(Object[] args) {
        Object[] jsArgs = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < jsArgs.length; i++) {
            jsArgs[i] = context.toJS(args[i]);
        }
        return jsArgs;
    }
}
