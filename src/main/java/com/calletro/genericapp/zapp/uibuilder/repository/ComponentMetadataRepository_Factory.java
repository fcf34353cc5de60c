/*
 * Builds the ComponentMetadataRepository that UIBuilderModule binds as ComponentRepository, from a
 * FamilyDataStoreFactory and a ScreenDataMapper taken from providers kept since construction.
 */
package com.calletro.genericapp.zapp.uibuilder.repository;

import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenDataMapper;
import com.calletro.genericapp.zapp.uibuilder.repository.datastore.FamilyDataStoreFactory;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Written by hand in the form Dagger 2.16 generates for the constructor of {@link ComponentMetadataRepository}.
 */
public final class ComponentMetadataRepository_Factory implements Factory<ComponentMetadataRepository> {
  private final Provider<FamilyDataStoreFactory> dataStoreFactoryProvider;

  private final Provider<ScreenDataMapper> screenDataMapperProvider;

  public ComponentMetadataRepository_Factory(
      Provider<FamilyDataStoreFactory> dataStoreFactoryProvider,
      Provider<ScreenDataMapper> screenDataMapperProvider) {
    this.dataStoreFactoryProvider = dataStoreFactoryProvider;
    this.screenDataMapperProvider = screenDataMapperProvider;
  }

  @Override
  public ComponentMetadataRepository get() {
    return provideInstance(dataStoreFactoryProvider, screenDataMapperProvider);
  }

  /**
   * Each call asks the data store factory provider first, then the screen mapper provider, and
   * returns a new repository, so a second get yields a second repository unless the caller keeps
   * the first.
   */
  public static ComponentMetadataRepository provideInstance(
      Provider<FamilyDataStoreFactory> dataStoreFactoryProvider,
      Provider<ScreenDataMapper> screenDataMapperProvider) {
    return new ComponentMetadataRepository(
        dataStoreFactoryProvider.get(), screenDataMapperProvider.get());
  }

  /**
   * The providers are stored without being called, so nothing is built until get runs.
   */
  public static ComponentMetadataRepository_Factory create(
      Provider<FamilyDataStoreFactory> dataStoreFactoryProvider,
      Provider<ScreenDataMapper> screenDataMapperProvider) {
    return new ComponentMetadataRepository_Factory(dataStoreFactoryProvider, screenDataMapperProvider);
  }
}
