package com.calletro.plugin_manager.login;

import android.content.Context;

import com.calletro.plugin_manager.playersmanager.Playable;

import java.util.Map;

/**
 * A login plug-in for the tests: "secret" is the password of every user; a login keeps the token
 * "token-{user}", a logout drops it, and each reports its outcome as a login event.
 */
public class TestLoginPlugin extends BaseLoginContract {

    @Override
    protected void login(Context context, Map loginParams) {
        boolean success = "secret".equals(loginParams.get("password"));
        if (success) {
            setToken("token-" + loginParams.get("user"));
        }
        notifyEvent(context, LoginManager.RequestType.LOGIN, success);
    }

    @Override
    protected void login(Context context, Playable playable, Map params) {
        login(context, params);
    }

    @Override
    protected void logout(Context context, Map params) {
        setToken(null);
        notifyEvent(context, LoginManager.RequestType.LOGOUT, true);
    }

    @Override
    public boolean isItemLocked(Object item) {
        return !isTokenValid();
    }
}
