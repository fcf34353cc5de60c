/*
 * Bridges React Native view loading to an RxJava emitter: a finished load emits the view
 * controller and completes, and a cancelled load completes with no item. A failure forwards its
 * exception, and load start is ignored.
 */
package com.calletro.genericapp.components.presenter

import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin
import com.calletro.plugin_manager.reactnative.ReactNativeViewController
import io.reactivex.ObservableEmitter

class EmitterLoaderListener(private val emitter: ObservableEmitter<ReactNativeViewController>) : ReactNativeBasePlugin.ReactViewLoaderListener {
    override fun onLoadStart() {
        //do nothing
    }

    override fun onLoadFinished(viewController: ReactNativeViewController) {
        emitter.onNext(viewController)
        emitter.onComplete()
    }

    override fun onLoadCanceled() {
        emitter.onComplete()
    }

    override fun onError(e: Exception) {
        emitter.onError(e)
    }
}
