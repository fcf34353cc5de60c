package com.calletro.crossmates.interfaces;

/**
 * A crossmates screen that tells the screens it opens which activity classes come next from it.
 * A getter may answer null when the screen has no such next screen.
 */
public interface CrossmatesNextActivityI {

    Class<?> getNextActivity();

    Class<?> getSecondaryNextActivity();

    Class<?> getThirdNextActivity();

    Class<?> getForthNextActivity();
}
