package com.calletro.util.UrlScheme;

/**
 * Marks the handler that a url scheme policy uses for atom feed and atom entry links.
 */
public interface UrlSchemeAtomHandlerI {
}
