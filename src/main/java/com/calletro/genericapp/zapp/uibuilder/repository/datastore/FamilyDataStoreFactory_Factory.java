/*
 * Builds a FamilyDataStoreFactory on each get from a Context, a FamilyCache and a Persister, each
 * taken from a provider kept since construction.
 */
package com.calletro.genericapp.zapp.uibuilder.repository.datastore;

import android.content.Context;

import com.calletro.genericapp.zapp.uibuilder.cache.FamilyCache;

import dagger.internal.Factory;
import javax.inject.Provider;

import org.simpleframework.xml.core.Persister;

/**
 * Written by hand in the form Dagger 2.16 generates for the constructor of {@link FamilyDataStoreFactory}.
 */
public final class FamilyDataStoreFactory_Factory implements Factory<FamilyDataStoreFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<FamilyCache> familyCacheProvider;

  private final Provider<Persister> persisterProvider;

  public FamilyDataStoreFactory_Factory(
      Provider<Context> contextProvider,
      Provider<FamilyCache> familyCacheProvider,
      Provider<Persister> persisterProvider) {
    this.contextProvider = contextProvider;
    this.familyCacheProvider = familyCacheProvider;
    this.persisterProvider = persisterProvider;
  }

  @Override
  public FamilyDataStoreFactory get() {
    return provideInstance(contextProvider, familyCacheProvider, persisterProvider);
  }

  /**
   * The providers are asked in the order context, cache, persister; both the cache store and the
   * file store that the resulting factory creates receive the FamilyCache obtained here, so cache
   * hits across factories depend on the cache provider returning the same object on each get.
   */
  public static FamilyDataStoreFactory provideInstance(
      Provider<Context> contextProvider,
      Provider<FamilyCache> familyCacheProvider,
      Provider<Persister> persisterProvider) {
    return new FamilyDataStoreFactory(
        contextProvider.get(), familyCacheProvider.get(), persisterProvider.get());
  }

  /**
   * No provider is called here, so nothing is built until get runs.
   */
  public static FamilyDataStoreFactory_Factory create(
      Provider<Context> contextProvider,
      Provider<FamilyCache> familyCacheProvider,
      Provider<Persister> persisterProvider) {
    return new FamilyDataStoreFactory_Factory(contextProvider, familyCacheProvider, persisterProvider);
  }
}
