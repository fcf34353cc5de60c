/*
 * Stand-in for com.google.android.gms.cast.framework.OptionsProvider of the Cast framework.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

/**
 * Supplies the cast options; named in the manifest meta-data.
 */
public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
