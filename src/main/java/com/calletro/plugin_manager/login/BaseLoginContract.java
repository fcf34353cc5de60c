/*
 * Supplies default behaviour for login plugins. It keeps the plugin configuration map, stores the
 * login token in shared preferences under one fixed key, finishes both loader hooks at once and
 * handles no plugin schemes.
 */
package com.calletro.plugin_manager.login;

import android.content.Context;

import com.calletro.plugin_manager.hook.HookListener;
import com.calletro.util.PreferenceUtil;

import java.util.Map;

public abstract class BaseLoginContract extends AsyncLoginContract{

    private static final String LOGIN_TOKEN_KEY = "login_token";
    private Map pluginParams;

    @Override
    public void setPluginConfigurationParams(Map params) {
        this.pluginParams = params;
    }

    @Override
    public boolean isTokenValid() {
        // Validity means only that a token is stored; there is no expiry or server check.
        return getToken() != null;
    }

    @Override
    public String getToken() {
        return getPrefUtil().getStringPref(LOGIN_TOKEN_KEY,null);
    }

    @Override
    public void setToken(String token) {
        getPrefUtil().setStringPref(LOGIN_TOKEN_KEY,token);
    }

    @Override
    public boolean handlePluginScheme(Context context, Map<String, String> nameValuePairs) {
        return false;
    }

    /**
     * Finishes at once so app loading is not held by this plugin; a null listener is tolerated.
     */
    @Override
    public void executeOnApplicationReady(Context context, HookListener listener) {

        if (listener != null) {
            listener.onHookFinished();
        }
    }

    @Override
    public void executeOnStartup(Context context, HookListener listener) {
        if (listener != null) {
            listener.onHookFinished();
        }
    }

    protected Map getPluginParams(){
        return this.pluginParams;
    }

    private PreferenceUtil getPrefUtil(){
        return PreferenceUtil.getInstance();
    }
}
