package com.calletro.model;

import java.io.Serializable;

/**
 * One ad provider of the account, in the account's order of preference.
 */
public class APAdProvider implements Serializable {

    protected APAdProviderType type;

    public APAdProviderType getType() {
        return type;
    }
}
