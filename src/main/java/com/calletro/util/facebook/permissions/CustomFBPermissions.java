package com.calletro.util.facebook.permissions;

import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

import java.util.Arrays;

/**
 * Permissions set by the app's configuration: the comma-separated AppData properties
 * "facebookCustomReadPermissions" and "facebookCustomPublishPermissions". Without a read list it
 * asks for the public profile only; without a publish list it publishes nothing.
 */
public class CustomFBPermissions extends APFBPermissions {

    public static final String READ_PERMISSIONS_KEY = "facebookCustomReadPermissions";
    public static final String PUBLISH_PERMISSIONS_KEY = "facebookCustomPublishPermissions";

    private static CustomFBPermissions instance;

    private CustomFBPermissions(String read, String publish) {
        super(StringUtil.isEmpty(read) ? Arrays.asList("public_profile") : StringUtil.parseToArrayList(read, ","),
                StringUtil.isEmpty(publish) ? null : StringUtil.parseToArrayList(publish, ","));
    }

    public static synchronized CustomFBPermissions getInstance() {
        if (instance == null) {
            instance = new CustomFBPermissions(AppData.getProperty(READ_PERMISSIONS_KEY),
                    AppData.getProperty(PUBLISH_PERMISSIONS_KEY));
        }
        return instance;
    }
}
