/*
 * Hosts a React Native view inside a component layout. init builds a presenter, gives it a feed
 * repository for the component's data source, registers this view with it and asks it to load data
 * for the mapped plugin id. The presenter then works through the view interface, asking for the
 * activity and lifecycle state, reporting errors and handing over the view to show.
 */
package com.calletro.genericapp.components.views

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.calletro.genericapp.R
import com.calletro.genericapp.components.data.AtomFeedRepository
import com.calletro.genericapp.components.mappers.PluginIdMapper
import com.calletro.genericapp.components.model.ComponentMetaData
import com.calletro.genericapp.components.presenter.ReactNativeComponentPresenter
import com.calletro.genericapp.components.presenter.ReactNativeComponentPresenter.ReactComponentView
import com.calletro.util.APLogger

class ReactNativeComponent : ComponentLayout, ReactComponentView {

    private lateinit var presenter : ReactNativeComponentPresenter

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun init(metaData: ComponentMetaData) {
        super.init(metaData)

        // A new presenter is built on every init, so it must run before any lifecycle callback
        // touches the lateinit field.
        presenter = ReactNativeComponentPresenter()
        presenter.apply {
            inject(AtomFeedRepository(metaData.dataSourceId))
            register(this@ReactNativeComponent)
            loadData(PluginIdMapper.map(metaData.componentType))
        }
    }

    /**
     * Loading starts in init through the presenter, so load has nothing to do.
     */
    override fun load() {
        // NO-OP.
    }

    /**
     * Destroy and stop both unregister this view from the presenter.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        presenter.unregister()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        presenter.unregister()
    }

    /**
     * Requires the hosting context to be a LifecycleOwner, or the cast throws ClassCastException.
     */
    override fun getLifecycleState(): Lifecycle.State = (context as LifecycleOwner).lifecycle.currentState

    override fun showErrorMessage(errorMessage: String) {
        APLogger.error(javaClass.simpleName, errorMessage)
    }

    /**
     * Likewise requires the context to be an Activity.
     */
    override val activity: Activity get() = context as Activity

    override fun addSubview(view: View) {
        // The layout must contain react_native_view_container, or the !! throws.
        val container: RelativeLayout = findViewById<RelativeLayout>(R.id.react_native_view_container)!!

        // Repeated calls after the first are ignored while the container already holds a child.
        if (container.childCount == 0) {
            container.addView(view) // add only once to prevent multiple instances of the view.
        }
    }
}
