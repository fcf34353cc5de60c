/*
 * Exposes full-screen playback to JavaScript as ZappPlayer. playFullScreen accepts only the
 * atom_entry type: it parses the JSON params into an APAtomEntry, asks PlayersManager for a player
 * for the entry's playable and starts it full screen. Any custom_configuration map in the
 * configuration argument is passed along. Every failure path rejects with this class's simple name
 * as the code, and success resolves true once playback has been requested.
 */
package com.calletro.reactnative

import android.content.Context

import com.calletro.atom.model.APAtomEntry
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager
import com.calletro.util.serialization.SerializationUtils
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

import java.lang.ref.WeakReference

class ReactNativePlayerBridge(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private val reactContextWeakReference = WeakReference<ReactContext>(reactContext)
    val MISSING_CONTEXT_REJECT_MESSAGE = "No context"

    override fun getName(): String {
        return "ZappPlayer"
    }

    @ReactMethod
    fun playFullScreen(type :String, params: String, configuration: ReadableMap, promise: Promise) {
        when (type) {
            // For example, type "atom_entry" takes this branch, while any other string, even one
            // differing only in case, falls to else and is rejected with the type in the message.
            Type.ATOM_ENTRY.getTypeName() -> {
                val entry = SerializationUtils.fromJson(params, APAtomEntry::class.java)
                val activity = reactContextWeakReference.get()?.currentActivity

                // A missing activity and params that parse to null both lead to the same No
                // context rejection.
                if (activity != null && entry != null) {
                    // The map is converted only when getMap returns non-null; otherwise null is
                    // passed as the custom configuration.
                    val playableConfiguration = PlayableConfiguration.Builder()
                        .apply { setCustomConfiguration(configuration.getMap("custom_configuration")?.toHashMap()) }
                        .build()
                    val requestCode = 333
                    // The promise rejects when createPlayer returns null and nothing can
                    // play.
                    val player = PlayersManager.getInstance().createPlayer(entry.playable, activity as Context)
                    if (player != null) {
                        player.playInFullscreen(playableConfiguration, requestCode, activity)
                        promise.resolve(true)
                    } else {
                        promise.reject(javaClass.simpleName, "No player for entry")
                    }
                } else {
                    promise.reject(javaClass.simpleName, MISSING_CONTEXT_REJECT_MESSAGE)
                }
            }
            else -> promise.reject(javaClass.simpleName, "Unknown type: $type")
        }
    }

    /**
     * Each constant supplies the name JavaScript sends as type. A new constant also needs a
     * matching branch in playFullScreen.
     */
    enum class Type {
        ATOM_ENTRY {
            override fun getTypeName(): String  = "atom_entry"
        };

        abstract fun getTypeName(): String
    }
}
