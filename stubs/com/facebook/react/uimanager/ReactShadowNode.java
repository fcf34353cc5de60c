/*
 * Stand-in for com.facebook.react.uimanager.ReactShadowNode of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.uimanager;

/**
 * The layout node of a React view.
 */
public class ReactShadowNode<T extends ReactShadowNode> {
}
