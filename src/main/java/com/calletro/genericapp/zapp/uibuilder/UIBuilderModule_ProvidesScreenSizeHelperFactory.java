/*
 * Supplies ScreenSizeHelper to the injector through one shared factory that holds no state; get,
 * provideInstance and the proxy all end in the same call to
 * UIBuilderModule.providesScreenSizeHelper.
 */
package com.calletro.genericapp.zapp.uibuilder;

import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenSizeHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Written by hand in the form Dagger 2.16 generates for {@link UIBuilderModule#providesScreenSizeHelper()}.
 */
public final class UIBuilderModule_ProvidesScreenSizeHelperFactory implements Factory<ScreenSizeHelper> {
  private static final UIBuilderModule_ProvidesScreenSizeHelperFactory INSTANCE =
      new UIBuilderModule_ProvidesScreenSizeHelperFactory();

  @Override
  public ScreenSizeHelper get() {
    return provideInstance();
  }

  public static ScreenSizeHelper provideInstance() {
    return proxyProvidesScreenSizeHelper();
  }

  public static UIBuilderModule_ProvidesScreenSizeHelperFactory create() {
    return INSTANCE;
  }

  /**
   * A null from the module method fails here with the message below; each call builds a new helper
   * that reads the tablet flag at that moment.
   */
  public static ScreenSizeHelper proxyProvidesScreenSizeHelper() {
    return Preconditions.checkNotNull(
        UIBuilderModule.providesScreenSizeHelper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
