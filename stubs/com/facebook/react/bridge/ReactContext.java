/*
 * Stand-in for com.facebook.react.bridge.ReactContext of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served): the Android context of a React
 * instance, with its current activity and its JavaScript modules.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A React instance's context.
 */
public class ReactContext extends ContextWrapper {

    private WeakReference<Activity> currentActivity;
    private final List<Object[]> jsCalls = new ArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Called by the instance manager when the host activity resumes or goes away.
     */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity != null ? new WeakReference<>(activity) : null;
    }

    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    /**
     * A JavaScript module; its calls are recorded as [module, method, args] (no JavaScript runs
     * in this stand-in).
     */
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(final Class<T> moduleInterface) {
        return (T) Proxy.newProxyInstance(moduleInterface.getClassLoader(), new Class<?>[]{moduleInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        synchronized (jsCalls) {
                            jsCalls.add(new Object[]{moduleInterface.getSimpleName(), method.getName(), args});
                        }
                        return null;
                    }
                });
    }

    /**
     * The JavaScript module calls made so far.
     */
    public List<Object[]> getJSModuleCalls() {
        synchronized (jsCalls) {
            return new ArrayList<>(jsCalls);
        }
    }
}
