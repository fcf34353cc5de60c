/*
 * Stand-in for com.google.android.gms.iid.InstanceID (play-services-iid, not served).
 * Only the members the project calls. The instance id is made once per app data and kept in
 * preferences; a token is computed from the id, the sender and the scope (and how many times it
 * was deleted), so it stays the same until deleteToken.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.stand_in";
    private static final String ID_KEY = "instance_id";

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The id of this app instance, made on first use. */
    public String getId() {
        String id = prefs.getString(ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            prefs.edit().putString(ID_KEY, id).commit();
        }
        return id;
    }

    /**
     * The token of this instance for a sender and scope, e.g. "c3f1a0b2e4d:APA91b...".
     *
     * @throws IOException when the sender is missing, as the real service answers
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.length() == 0 || scope == null) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String generation = String.valueOf(prefs.getInt(generationKey(authorizedEntity, scope), 0));
        String digest = sha256(getId() + "|" + authorizedEntity + "|" + scope + "|" + generation);
        return getId() + ":APA91" + digest;
    }

    /** Revokes the token of a sender and scope; the next getToken gives a new one. */
    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.length() == 0 || scope == null) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = generationKey(authorizedEntity, scope);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
    }

    private static String generationKey(String authorizedEntity, String scope) {
        return "generation|" + authorizedEntity + "|" + scope;
    }

    private static String sha256(String text) throws IOException {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
