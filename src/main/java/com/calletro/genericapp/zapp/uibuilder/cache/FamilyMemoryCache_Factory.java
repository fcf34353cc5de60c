package com.calletro.genericapp.zapp.uibuilder.cache;

import dagger.internal.Factory;

/**
 * Written by hand in the form Dagger 2.16 generates for the constructor of {@link FamilyMemoryCache}.
 */
public final class FamilyMemoryCache_Factory implements Factory<FamilyMemoryCache> {
  private static final FamilyMemoryCache_Factory INSTANCE = new FamilyMemoryCache_Factory();

  @Override
  public FamilyMemoryCache get() {
    return provideInstance();
  }

  public static FamilyMemoryCache provideInstance() {
    return new FamilyMemoryCache();
  }

  public static FamilyMemoryCache_Factory create() {
    return INSTANCE;
  }
}
