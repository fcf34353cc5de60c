/*
 * Builds a CellDataMapper on each get from the ScreenSizeHelper its provider yields at that
 * moment; because it keeps the provider, create returns a new factory each time instead of one
 * shared instance.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Written by hand in the form Dagger 2.16 generates for the constructor of {@link CellDataMapper}.
 */
public final class CellDataMapper_Factory implements Factory<CellDataMapper> {
  private final Provider<ScreenSizeHelper> screenSizeHelperProvider;

  public CellDataMapper_Factory(Provider<ScreenSizeHelper> screenSizeHelperProvider) {
    this.screenSizeHelperProvider = screenSizeHelperProvider;
  }

  @Override
  public CellDataMapper get() {
    return provideInstance(screenSizeHelperProvider);
  }

  /**
   * The provider is asked afresh on every call, so whether mappers share one helper depends on the
   * provider passed in.
   */
  public static CellDataMapper provideInstance(Provider<ScreenSizeHelper> screenSizeHelperProvider) {
    return new CellDataMapper(screenSizeHelperProvider.get());
  }

  public static CellDataMapper_Factory create(Provider<ScreenSizeHelper> screenSizeHelperProvider) {
    return new CellDataMapper_Factory(screenSizeHelperProvider);
  }
}
