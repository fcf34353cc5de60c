/*
 * Fills ScreensManager's package-visible componentRepository field, which getComponentMetaData
 * depends on. injectMembers takes a value from the provider on each call. The static
 * injectComponentRepository assigns a repository that is already in hand, without going through a
 * provider.
 */
package com.calletro.genericapp.zapp;

import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the form Dagger 2.16 generates for the injected fields of {@link ScreensManager}.
 */
public final class ScreensManager_MembersInjector implements MembersInjector<ScreensManager> {
  private final Provider<ComponentRepository> componentRepositoryProvider;

  public ScreensManager_MembersInjector(Provider<ComponentRepository> componentRepositoryProvider) {
    this.componentRepositoryProvider = componentRepositoryProvider;
  }

  public static MembersInjector<ScreensManager> create(
      Provider<ComponentRepository> componentRepositoryProvider) {
    return new ScreensManager_MembersInjector(componentRepositoryProvider);
  }

  @Override
  public void injectMembers(ScreensManager instance) {
    injectComponentRepository(instance, componentRepositoryProvider.get());
  }

  public static void injectComponentRepository(
      ScreensManager instance, ComponentRepository componentRepository) {
    instance.componentRepository = componentRepository;
  }
}
