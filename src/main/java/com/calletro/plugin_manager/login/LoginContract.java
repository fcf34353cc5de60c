/*
 * Contract for login plugins: token storage and validity, login with or without a playable, logout
 * with a boolean outcome through Callback, and item locking. It also takes on plugin-scheme and
 * app-loader hook duties.
 */
package com.calletro.plugin_manager.login;

import android.content.Context;

import com.calletro.listeners.results.BooleanListener;
import com.calletro.plugin_manager.PluginSchemeI;
import com.calletro.plugin_manager.hook.ApplicationLoaderHookUpI;
import com.calletro.plugin_manager.playersmanager.Playable;

import java.util.Map;

public interface LoginContract extends PluginSchemeI, ApplicationLoaderHookUpI{

    /**
     * Adds nothing to BooleanListener; the outcome arrives through onResult as a success flag.
     */
    interface Callback extends BooleanListener {
    }

    boolean isTokenValid();

    String getToken();

    void setToken(String token);

    void login(Context context, Map params, Callback callback);

    void login(Context context, Playable playable, Map params, Callback callback);

    void logout(Context context, Map params, Callback callback);

    boolean isItemLocked(Object item);
}
