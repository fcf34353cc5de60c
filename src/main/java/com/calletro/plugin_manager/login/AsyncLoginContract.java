/*
 * Adapts the callback-style login and logout of LoginContract to plugins that report their outcome
 * later. Each public method registers a receiver that wraps the callback under the matching
 * RequestType, then calls the protected abstract variant. The subclass finishes by calling
 * notifyEvent; the resulting broadcast reaches the receiver, which calls the callback once and
 * unregisters.
 */
package com.calletro.plugin_manager.login;

import android.content.Context;

import com.calletro.plugin_manager.playersmanager.Playable;

import java.util.Map;

public abstract class AsyncLoginContract implements LoginContract {

    @Override
    public void login(Context context, Map loginParams, LoginContract.Callback callback) {
        LoginManager.LoginContractBroadcasterReceiver receiver =
                new LoginManager.LoginContractBroadcasterReceiver(callback);
        // Registration comes before the abstract call so that an outcome reported during that call
        // still finds a receiver.
        LoginManager.registerToEvent(context, LoginManager.RequestType.LOGIN, receiver);
        login(context, loginParams);
    }

    @Override
    public void login(Context context, Playable playable, Map params, LoginContract.Callback callback) {

        LoginManager.LoginContractBroadcasterReceiver receiver =
                new LoginManager.LoginContractBroadcasterReceiver(callback);
        LoginManager.registerToEvent(context, LoginManager.RequestType.LOGIN, receiver);
        login(context, playable, params);

    }

    @Override
    public void logout(Context context,Map params, LoginContract.Callback callback) {
        LoginManager.LoginContractBroadcasterReceiver receiver =
                new LoginManager.LoginContractBroadcasterReceiver(callback);
        LoginManager.registerToEvent(context, LoginManager.RequestType.LOGOUT,receiver);
        logout(context,params);
    }

    /**
     * Subclasses must call this with the same RequestType they were invoked for, or the waiting
     * callback is never called.
     */
    protected void notifyEvent(Context context, LoginManager.RequestType requestType, boolean result) {
        LoginManager.notifyEvent(context,requestType,result);
    }


    protected abstract void login(Context context,  Map loginParams);

    protected abstract void login(Context context,  Playable playable, Map params);


    protected abstract void logout(Context context, Map params);

}
