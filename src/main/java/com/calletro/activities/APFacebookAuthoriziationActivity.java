/*
 * launchAPFacebookAutherization stores the listener in a static field and starts the activity with
 * the permission type, and onCreate moves the listener into the instance and clears the static
 * field. onCreate also registers a LoginManager callback and calls requestMissingPermissions,
 * which runs again after each successful login. That method asks first for read permissions and
 * then for publish permissions, each at most once. The SDK's answers arrive through
 * onActivityResult, which forwards them to the CallbackManager. Every ending goes through
 * takeListener, which hands out the listener once and then clears it, so success, cancel or error
 * is reported at most once.
 */
package com.calletro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calletro.util.APLogger;
import com.calletro.util.FacebookUtil;
import com.calletro.util.facebook.listeners.FBAuthoriziationListener;
import com.calletro.util.facebook.permissions.APFBPermissions;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs in with Facebook through the SDK's LoginManager until the token holds the permissions of
 * the requested type: first the read permissions, then the publish ones. The listener hears
 * success, cancel or error once, and the activity closes.
 */
public class APFacebookAuthoriziationActivity extends Activity {
    private static final String TAG = APFacebookAuthoriziationActivity.class.getSimpleName();

    private static final String PERMISSIONS_TYPE_KEY = "permissions_type";

    /**
     * The listener of the sign-in in progress; a listener cannot travel in an intent.
     */
    private static FBAuthoriziationListener pendingListener;

    /**
     * Taken from pendingListener in onCreate and cleared by takeListener.
     */
    private FBAuthoriziationListener listener;
    private APFBPermissions permissions;
    private CallbackManager callbackManager;
    /**
     * These two flags make sure each login is asked only once. A pass that still lacks permissions
     * after both ends with an error instead of looping.
     */
    private boolean readPermissionsRequested;
    private boolean publishPermissionsRequested;

    /**
     * Starts the sign-in for the permissions of permType.
     */
    public static void launchAPFacebookAutherization(Activity activity, FBAuthoriziationListener listener, APPermissionsType permType) {
        pendingListener = listener;
        Intent intent = new Intent(activity, APFacebookAuthoriziationActivity.class);
        intent.putExtra(PERMISSIONS_TYPE_KEY, permType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the static field right away leaves it free for the next launch and stops it
        // from holding this listener.
        listener = pendingListener;
        pendingListener = null;

        APPermissionsType permType = (APPermissionsType) getIntent().getSerializableExtra(PERMISSIONS_TYPE_KEY);
        // A missing permission type falls back to Basic.
        permissions = FacebookUtil.getPermissionsByType(permType != null ? permType : APPermissionsType.Basic);

        // A RuntimeException from the SDK setup or the first request ends the activity with an
        // error instead of crashing it.
        try {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // After each successful login the token is checked again, so a read login can
                    // be followed by a publish login.
                    requestMissingPermissions();
                }

                @Override
                public void onCancel() {
                    finishWithCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    finishWithError(error);
                }
            });
            requestMissingPermissions();
        } catch (RuntimeException e) {
            finishWithError(e);
        }
    }

    /**
     * Asks for the read permissions when there is no usable token or it lacks one of them, then
     * for the publish permissions the token lacks. Each is asked once.
     */
    private void requestMissingPermissions() {
        if (FacebookUtil.isTokenValid(permissions)) {
            finishWithSuccess();
            return;
        }

        AccessToken token = AccessToken.getCurrentAccessToken();
        // Read permissions are needed when there is no token, when the token has expired, or when
        // FacebookUtil.readPermissionRequestHasChanged reports a change.
        boolean needsRead = token == null || token.isExpired() || FacebookUtil.readPermissionRequestHasChanged(permissions);
        if (needsRead && !readPermissionsRequested) {
            readPermissionsRequested = true;
            // nonNull passes an empty list when the type defines no read permissions.
            LoginManager.getInstance().logInWithReadPermissions(this, nonNull(permissions.getReadPermissions()));
        } else if (permissions.getPublishPermissions() != null && !publishPermissionsRequested) {
            publishPermissionsRequested = true;
            LoginManager.getInstance().logInWithPublishPermissions(this, permissions.getPublishPermissions());
        } else {
            // Reached when the token is still not valid but each needed login was already asked
            // for. For example, if read was asked once and read permissions are still missing,
            // this branch ends with an error.
            finishWithError(new FacebookException("Facebook did not grant the requested permissions"));
        }
    }

    private static List<String> nonNull(List<String> permissionList) {
        return permissionList != null ? permissionList : new ArrayList<String>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager stays null if its creation threw, and results are then ignored.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void finishWithSuccess() {
        FBAuthoriziationListener l = takeListener();
        if (l != null) {
            l.onSuccess();
        }
        // The listener runs before the activity finishes.
        finish();
    }

    private void finishWithCancel() {
        FBAuthoriziationListener l = takeListener();
        if (l != null) {
            l.onCancel();
        }
        finish();
    }

    private void finishWithError(Exception e) {
        APLogger.error(TAG, "Facebook sign-in failed", e);
        FBAuthoriziationListener l = takeListener();
        if (l != null) {
            l.onError(e);
        }
        finish();
    }

    /**
     * Returns the listener once; later calls get null, so a second ending reports nothing.
     */
    private FBAuthoriziationListener takeListener() {
        FBAuthoriziationListener l = listener;
        listener = null;
        return l;
    }
}
