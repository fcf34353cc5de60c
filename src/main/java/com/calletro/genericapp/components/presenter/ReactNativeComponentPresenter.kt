/*
 * Shows a React Native component fed by an atom feed. loadData fetches the feed, turns its entries
 * into extra-props JSON and loads the plugin's React Native view with them. It then adds that view
 * to the registered view on the UI scheduler. register must come before loadData, since the view's
 * activity and addSubview are used. unregister disposes the loading subscription if one was made.
 */
package com.calletro.genericapp.components.presenter

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.view.View
import com.calletro.genericapp.components.data.AtomFeedRepository
import com.calletro.genericapp.presenters.BasePresenter
import com.calletro.genericapp.presenters.BasePresenterView
import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin
import com.calletro.plugin_manager.reactnative.ReactNativePluginManager
import com.calletro.plugin_manager.reactnative.ReactNativePluginProps
import com.calletro.plugin_manager.reactnative.ReactNativeViewController
import com.calletro.util.APDebugUtil
import com.calletro.util.APLogger
import com.calletro.util.StringUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class ReactNativeComponentPresenter : BasePresenter<ReactNativeComponentPresenter.ReactComponentView, AtomFeedRepository>() {
    private lateinit var componentView:ReactComponentView
    /**
     * Holds the subscription from the latest loadData call that found the plugin; unregister
     * disposes only this one.
     */
    private lateinit var subscribe: Disposable


    override fun register(view: ReactComponentView) {
        super.register(view)
        componentView = view
    }

    override fun unregister() {
        super.unregister()

        // loadData only subscribes when the plugin exists
        if (::subscribe.isInitialized && !subscribe.isDisposed) {
            subscribe.dispose()
        }
    }

    fun loadData(pluginId: String?) {
        // With no plugin for pluginId, nothing is fetched and no view is added.
        if (ReactNativePluginManager.getReactNativePluginById(pluginId) != null) {
            subscribe = repository.fetchData()
                    .map(ExtraPropsFunction)
                    .subscribeOn(ioScheduler)
                    .flatMap { loadReactNativeView(it, pluginId) }
                    .observeOn(uiScheduler)
                    .subscribe({
                        componentView.addSubview(it.view)
                    }, {
                        // Errors from fetching, mapping or loading end the stream and are only
                        // logged.
                        APLogger.error(javaClass.simpleName, "loadData thrown an exception", it)
                    })
        }
    }

    /**
     * Emits the loaded view controller through EmitterLoaderListener. A null extra or pluginId
     * errors the stream, while a missing plugin or empty bundle url neither emits nor ends it.
     */
    private fun loadReactNativeView(extra: String?, pluginId: String?) = Observable.create<ReactNativeViewController> { emitter ->
        if (extra == null) {
            emitter.onError(NullPointerException("extraProps can not be null"))
        } else if (pluginId == null) {
            emitter.onError(NullPointerException("pluginId can not be null"))
        } else {
            val reactNativePluginById = ReactNativePluginManager.getReactNativePluginById(pluginId)

            if (reactNativePluginById != null) {
                val reactBundleUrl = reactNativePluginById.plugin.reactBundleUrl
                if (StringUtil.isNotEmpty(reactBundleUrl)) {
                    reactNativePluginById
                            .loadReactNativeView(ReactNativePluginProps.ReactNativePluginPropsBuilder(componentView.activity)
                                    .setBundleURL(reactBundleUrl)
                                    .setModuleName("RNRoot")
                                    .setListener(EmitterLoaderListener(emitter))
                                    .setShouldLoadLocalBundle(APDebugUtil.shouldLoadReactNativeLocalBundle())
                                    .setExtraProps(extra)
                                    .build())
                }
            }
        }
    }

    /**
     * Implemented by the hosting screen; activity is used to build the plugin props, and
     * addSubview receives the loaded view.
     */
    interface ReactComponentView : BasePresenterView {
        val activity: Activity

        fun addSubview(view: View)

        fun getLifecycleState() : Lifecycle.State
    }

}
