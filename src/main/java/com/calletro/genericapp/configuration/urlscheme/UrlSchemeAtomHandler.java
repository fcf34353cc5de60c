package com.calletro.genericapp.configuration.urlscheme;

import com.calletro.util.UrlScheme.UrlSchemeAtomHandlerI;

/**
 * The atom handler of the generic url scheme policy: opens the screen of an atom entry of a feed
 * (article, gallery, video, link, feed, audio or playlist), as AtomEntryHandler does.
 */
public class UrlSchemeAtomHandler extends AtomEntryHandler implements UrlSchemeAtomHandlerI {
}
