package com.calletro.genericapp.contstants;

/**
 * How live content is offered: FULL shows live programs everywhere, PARTIAL only marks the
 * programs that are live, NONE turns the live section off. Read from the "liveMode" property.
 */
public enum LiveMode {
    FULL,
    PARTIAL,
    NONE
}
