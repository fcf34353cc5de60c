/*
 * Exposes login to JavaScript as the native module ZappLogin and forwards each call to the plugin
 * that LoginManager returns, settling a promise with the outcome. The React context is held only
 * weakly. A missing activity or plugin rejects at once with code 5, while a started login settles
 * later through LoginCallback.
 */
package com.calletro.reactnative

import com.calletro.plugin_manager.login.LoginContract
import com.calletro.plugin_manager.login.LoginManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap

import java.lang.ref.WeakReference

class ReactNativeLoginBridge(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private val reactContextWeakReference = WeakReference<ReactContext>(reactContext)
    val LOGIN_RESOLVE_MESSAGE = "Login successfully"
    val LOGIN_REJECT_MESSAGE = "Login failed"
    val MISSING_CONTEXT_REJECT_MESSAGE = "No context"
    val MISSING_LOGIN_PLUGIN_REJECT_MESSAGE = "No login plugin"
    val MISSING_LOGIN_PLUGIN_REJECT_CODE = "5"

    override fun getName(): String {
        return "ZappLogin"
    }

    @ReactMethod
    fun login(params: ReadableMap, promise: Promise) {
        val loginPlugin = LoginManager.getLoginPlugin()
        // also returns the activity, so the outer elvis fires only when there is no activity. A
        // missing plugin is caught by the inner elvis, so the promise is rejected only once.
        reactContextWeakReference.get()?.currentActivity?.also {
            loginPlugin?.login(
                it,
                params.toHashMap(),
                LoginCallback(promise)
            ) ?: promise.reject(MISSING_LOGIN_PLUGIN_REJECT_CODE, MISSING_LOGIN_PLUGIN_REJECT_MESSAGE)
        } ?: promise.reject(MISSING_LOGIN_PLUGIN_REJECT_CODE, MISSING_CONTEXT_REJECT_MESSAGE)
    }

    @ReactMethod
    fun isUserLoggedIn(promise: Promise) {
        val loginPlugin = LoginManager.getLoginPlugin()
        // Resolves a map with one boolean key, isUserLoggedIn, taken from the plugin's token
        // validity.
        loginPlugin?.let {
            WritableNativeMap().apply {
                putBoolean("isUserLoggedIn", it.isTokenValid)
            }.run { promise.resolve(this) }
        }?: promise.reject(MISSING_LOGIN_PLUGIN_REJECT_CODE, MISSING_LOGIN_PLUGIN_REJECT_MESSAGE)
    }

    /**
     * Resolves on success and rejects on failure. The throwable is dropped, and javaClass here is
     * LoginCallback, so its simple name becomes the reject code.
     */
    private inner class LoginCallback(val promise: Promise): LoginContract.Callback {
        override fun onFailure(throwable: Throwable?) {
            promise.reject(javaClass.simpleName, LOGIN_REJECT_MESSAGE)
        }

        override fun onSuccess() {
            promise.resolve(LOGIN_RESOLVE_MESSAGE)
        }

    }
}
