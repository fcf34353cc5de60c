package com.calletro.util.facebook.permissions;

import java.util.Arrays;

/**
 * The web player asks for a token that identifies the user.
 */
public class PlayerFBPermissions extends APFBPermissions {

    private static PlayerFBPermissions instance;

    private PlayerFBPermissions() {
        super(Arrays.asList("public_profile", "email"), null);
    }

    public static synchronized PlayerFBPermissions getInstance() {
        if (instance == null) {
            instance = new PlayerFBPermissions();
        }
        return instance;
    }
}
