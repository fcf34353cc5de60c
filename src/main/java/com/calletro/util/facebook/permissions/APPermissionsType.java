package com.calletro.util.facebook.permissions;

/**
 * The permission sets a Facebook action can ask for. FacebookUtil.getPermissionsByType maps each
 * type to its APFBPermissions; Basic is also the default there.
 */
public enum APPermissionsType {
    Basic,
    Feed,
    Crossmates,
    Player,
    OpenGraph,
    Custom
}
