package com.calletro.util.facebook.listeners;

/**
 * Result of a Facebook authorization: the token holds the asked permissions, the login failed,
 * or the user cancelled it.
 */
public interface FBAuthoriziationListener {

    void onSuccess();

    void onError(Exception exception);

    void onCancel();
}
