package com.calletro.util.facebook.permissions;

import java.util.Arrays;

/**
 * Crossmates: the user's profile and picture in the inbox, and recommending a character.
 */
public class CrossMatesFBPermissions extends APFBPermissions {

    private static CrossMatesFBPermissions instance;

    private CrossMatesFBPermissions() {
        super(Arrays.asList("public_profile", "email"), null);
    }

    public static synchronized CrossMatesFBPermissions getInstance() {
        if (instance == null) {
            instance = new CrossMatesFBPermissions();
        }
        return instance;
    }
}
