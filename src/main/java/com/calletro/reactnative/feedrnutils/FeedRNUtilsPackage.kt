/*
 * Registers FeedRNUtilsModule, built with the given React context, as this package's single native
 * module and contributes no view managers.
 */
package com.calletro.reactnative.feedrnutils

import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

import java.util.Collections

class FeedRNUtilsPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val modules = ArrayList<NativeModule>()
        modules.add(FeedRNUtilsModule(reactContext))
        return modules
    }

    override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        // The immutable empty list means this package adds no native UI components.
        return Collections.emptyList()
    }
}
