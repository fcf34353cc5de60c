/*
 * Builds a ScreenDataMapper on each get from a component mapper and a ScreenSizeHelper; the two
 * providers are kept from construction and asked on every call.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Written by hand in the form Dagger 2.16 generates for the constructor of {@link ScreenDataMapper}.
 */
public final class ScreenDataMapper_Factory implements Factory<ScreenDataMapper> {
  private final Provider<ComponentDataMapper> componentDataMapperProvider;

  private final Provider<ScreenSizeHelper> screenSizeHelperProvider;

  public ScreenDataMapper_Factory(
      Provider<ComponentDataMapper> componentDataMapperProvider,
      Provider<ScreenSizeHelper> screenSizeHelperProvider) {
    this.componentDataMapperProvider = componentDataMapperProvider;
    this.screenSizeHelperProvider = screenSizeHelperProvider;
  }

  @Override
  public ScreenDataMapper get() {
    return provideInstance(componentDataMapperProvider, screenSizeHelperProvider);
  }

  /**
   * The component mapper provider is asked first, then the helper provider, following Java's
   * left-to-right argument order; helpers and mappers are shared between screen mappers only when
   * these providers return the same object.
   */
  public static ScreenDataMapper provideInstance(
      Provider<ComponentDataMapper> componentDataMapperProvider,
      Provider<ScreenSizeHelper> screenSizeHelperProvider) {
    return new ScreenDataMapper(componentDataMapperProvider.get(), screenSizeHelperProvider.get());
  }

  public static ScreenDataMapper_Factory create(
      Provider<ComponentDataMapper> componentDataMapperProvider,
      Provider<ScreenSizeHelper> screenSizeHelperProvider) {
    return new ScreenDataMapper_Factory(componentDataMapperProvider, screenSizeHelperProvider);
  }
}
