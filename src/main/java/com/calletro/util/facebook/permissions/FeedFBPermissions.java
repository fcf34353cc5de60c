package com.calletro.util.facebook.permissions;

import java.util.Arrays;

/**
 * Combined feed: reads the user's profile and publishes likes, comments and posts.
 */
public class FeedFBPermissions extends APFBPermissions {

    private static FeedFBPermissions instance;

    private FeedFBPermissions() {
        super(Arrays.asList("public_profile", "email"), Arrays.asList("publish_actions"));
    }

    public static synchronized FeedFBPermissions getInstance() {
        if (instance == null) {
            instance = new FeedFBPermissions();
        }
        return instance;
    }
}
