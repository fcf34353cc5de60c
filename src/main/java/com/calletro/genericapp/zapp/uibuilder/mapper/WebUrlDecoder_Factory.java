package com.calletro.genericapp.zapp.uibuilder.mapper;

import dagger.internal.Factory;

/**
 * Written by hand in the form Dagger 2.16 generates for the constructor of {@link WebUrlDecoder}.
 */
public final class WebUrlDecoder_Factory implements Factory<WebUrlDecoder> {
  private static final WebUrlDecoder_Factory INSTANCE = new WebUrlDecoder_Factory();

  @Override
  public WebUrlDecoder get() {
    return provideInstance();
  }

  public static WebUrlDecoder provideInstance() {
    return new WebUrlDecoder();
  }

  public static WebUrlDecoder_Factory create() {
    return INSTANCE;
  }
}
