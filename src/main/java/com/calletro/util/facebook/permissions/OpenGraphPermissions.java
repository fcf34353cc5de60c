/*
 * Builds one shared permission set on the first getInstance call: read the public profile and
 * publish actions; synchronized stops two threads from creating two instances.
 */
package com.calletro.util.facebook.permissions;

import java.util.Arrays;

/**
 * Open Graph actions published on the user's behalf.
 */
public class OpenGraphPermissions extends APFBPermissions {

    private static OpenGraphPermissions instance;

    private OpenGraphPermissions() {
        super(Arrays.asList("public_profile"), Arrays.asList("publish_actions"));
    }

    public static synchronized OpenGraphPermissions getInstance() {
        if (instance == null) {
            instance = new OpenGraphPermissions();
        }
        return instance;
    }
}
