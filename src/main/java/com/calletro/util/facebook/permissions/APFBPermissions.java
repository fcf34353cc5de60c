package com.calletro.util.facebook.permissions;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of Facebook permissions: the read permissions and the publish permissions a login asks
 * for. A null list means the set asks for none of that kind.
 */
public abstract class APFBPermissions {

    private final List<String> readPermissions;
    private final List<String> publishPermissions;

    protected APFBPermissions(List<String> readPermissions, List<String> publishPermissions) {
        this.readPermissions = readPermissions;
        this.publishPermissions = publishPermissions;
    }

    /**
     * The read permissions, or null.
     */
    public List<String> getReadPermissions() {
        return readPermissions;
    }

    /**
     * The publish permissions, or null.
     */
    public List<String> getPublishPermissions() {
        return publishPermissions;
    }

    /**
     * Read and publish permissions together, read ones first; never null.
     */
    public List<String> getAllPermissions() {
        List<String> all = new ArrayList<String>();
        if (readPermissions != null) {
            all.addAll(readPermissions);
        }
        if (publishPermissions != null) {
            all.addAll(publishPermissions);
        }
        return all;
    }
}
