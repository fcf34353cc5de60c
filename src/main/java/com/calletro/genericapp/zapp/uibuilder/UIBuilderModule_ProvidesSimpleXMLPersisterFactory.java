/*
 * Supplies a Simple XML Persister through one shared factory that holds no state, whose get path
 * ends in UIBuilderModule.providesSimpleXMLPersister.
 */
package com.calletro.genericapp.zapp.uibuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.simpleframework.xml.core.Persister;

/**
 * Written by hand in the form Dagger 2.16 generates for {@link UIBuilderModule#providesSimpleXMLPersister()}.
 */
public final class UIBuilderModule_ProvidesSimpleXMLPersisterFactory implements Factory<Persister> {
  private static final UIBuilderModule_ProvidesSimpleXMLPersisterFactory INSTANCE =
      new UIBuilderModule_ProvidesSimpleXMLPersisterFactory();

  @Override
  public Persister get() {
    return provideInstance();
  }

  public static Persister provideInstance() {
    return proxyProvidesSimpleXMLPersister();
  }

  public static UIBuilderModule_ProvidesSimpleXMLPersisterFactory create() {
    return INSTANCE;
  }

  /**
   * The module method returns a new Persister per call, so every get hands out a separate
   * instance; checkNotNull rejects a null result with the message below.
   */
  public static Persister proxyProvidesSimpleXMLPersister() {
    return Preconditions.checkNotNull(
        UIBuilderModule.providesSimpleXMLPersister(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
