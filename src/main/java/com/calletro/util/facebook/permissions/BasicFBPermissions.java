package com.calletro.util.facebook.permissions;

import java.util.Arrays;

/**
 * Basic profile of the user and the list of friends that also use the app (achievement center,
 * leaderboard, sharing).
 */
public class BasicFBPermissions extends APFBPermissions {

    private static BasicFBPermissions instance;

    private BasicFBPermissions() {
        super(Arrays.asList("public_profile", "email", "user_friends"), null);
    }

    public static synchronized BasicFBPermissions getInstance() {
        if (instance == null) {
            instance = new BasicFBPermissions();
        }
        return instance;
    }
}
