/*
 * Builds a ComponentDataMapper on each get from a cell mapper and a URL decoder, both taken from
 * providers kept since construction.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Written by hand in the form Dagger 2.16 generates for the constructor of {@link ComponentDataMapper}.
 */
public final class ComponentDataMapper_Factory implements Factory<ComponentDataMapper> {
  private final Provider<CellDataMapper> cellDataMapperProvider;

  private final Provider<WebUrlDecoder> webUrlDecoderProvider;

  public ComponentDataMapper_Factory(
      Provider<CellDataMapper> cellDataMapperProvider,
      Provider<WebUrlDecoder> webUrlDecoderProvider) {
    this.cellDataMapperProvider = cellDataMapperProvider;
    this.webUrlDecoderProvider = webUrlDecoderProvider;
  }

  @Override
  public ComponentDataMapper get() {
    return provideInstance(cellDataMapperProvider, webUrlDecoderProvider);
  }

  /**
   * Java evaluates the arguments left to right, so the cell mapper provider is asked before the
   * decoder provider; each call asks both again, so instances are reused only if those providers
   * reuse them.
   */
  public static ComponentDataMapper provideInstance(
      Provider<CellDataMapper> cellDataMapperProvider,
      Provider<WebUrlDecoder> webUrlDecoderProvider) {
    return new ComponentDataMapper(cellDataMapperProvider.get(), webUrlDecoderProvider.get());
  }

  public static ComponentDataMapper_Factory create(
      Provider<CellDataMapper> cellDataMapperProvider,
      Provider<WebUrlDecoder> webUrlDecoderProvider) {
    return new ComponentDataMapper_Factory(cellDataMapperProvider, webUrlDecoderProvider);
  }
}
