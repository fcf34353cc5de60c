package com.calletro.authprovider;

import android.content.Context;
import android.content.SharedPreferences;

import com.calletro.app.CustomApplication;
import com.calletro.util.APLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tokens of the authentication providers (AUTH plugins), kept in their own preference file
 * under the provider id.
 */
public class AuthenticationProviderUtil {

    private static final String TAG = AuthenticationProviderUtil.class.getSimpleName();
    private static final String TOKENS_PREFERENCES = "authentication_providers_tokens";

    private AuthenticationProviderUtil() {
    }

    /**
     * Deletes the tokens of providers that the account no longer lists (all of them when the
     * list is null).
     */
    public static void deleteUnUsedTokens(List<String> accountProviderIds) {
        SharedPreferences preferences = CustomApplication.getAppContext()
                .getSharedPreferences(TOKENS_PREFERENCES, Context.MODE_PRIVATE);
        Set<String> storedProviderIds = new HashSet<>(preferences.getAll().keySet());
        SharedPreferences.Editor editor = preferences.edit();
        for (String providerId : storedProviderIds) {
            if (accountProviderIds == null || !accountProviderIds.contains(providerId)) {
                APLogger.debug(TAG, "deleting the token of unused provider " + providerId);
                editor.remove(providerId);
            }
        }
        editor.apply();
    }
}
