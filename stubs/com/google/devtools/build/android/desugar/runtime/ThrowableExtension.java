/*
 * Stand-in for the desugar runtime's ThrowableExtension (added by the Android build tools when
 * try-with-resources is desugared); not on Maven Central. Only printStackTrace is called.
 */
package com.google.devtools.build.android.desugar.runtime;

/**
 * Prints a throwable's stack trace, suppressed exceptions included.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    /**
     * Same as {@code throwable.printStackTrace()}.
     */
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
