/*
 * Stand-in for com.facebook.react.uimanager.SimpleViewManager of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.uimanager;

import android.view.View;

/**
 * A view manager whose views need no custom layout node.
 */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T, ReactShadowNode> {
}
