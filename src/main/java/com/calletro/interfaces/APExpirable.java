package com.calletro.interfaces;

import java.util.Date;

/**
 * A loaded result that stops being valid at a time.
 */
public interface APExpirable {

    /**
     * When the result expires, or null when it does not.
     */
    Date expiresAt();
}
