/*
 * Stand-in for com.facebook.react.uimanager.ViewManager of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served): it makes the native views of one
 * JavaScript component and sets their @ReactProp props.
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Makes and updates the views of a component.
 */
public abstract class ViewManager<T extends View, C extends ReactShadowNode> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /**
     * Makes a view (what the UI manager does for a new component).
     */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /**
     * Sets a prop: calls the @ReactProp(name) setter with the view and the value.
     */
    public void updateProperty(T view, String propName, Object value) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(propName)) {
                try {
                    method.invoke(this, view, value);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Cannot set prop " + propName, e);
                }
                return;
            }
        }
    }

    public void onDropViewInstance(T view) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public Map<String, Object> getExportedViewConstants() {
        return null;
    }
}
