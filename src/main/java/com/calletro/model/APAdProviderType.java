package com.calletro.model;

/**
 * The ad networks an account can name as its ad providers.
 */
public enum APAdProviderType {
    Google
}
