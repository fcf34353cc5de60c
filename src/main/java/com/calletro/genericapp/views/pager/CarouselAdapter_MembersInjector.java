/*
 * Fills CarouselAdapter's package-visible componentRepository field from a provider. injectMembers
 * asks the provider for a repository on every call, so whether adapters share one depends on how
 * the provider is scoped. The static injectComponentRepository assigns a repository that is
 * already in hand, without going through a provider.
 */
package com.calletro.genericapp.views.pager;

import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the form Dagger 2.16 generates for the injected fields of {@link CarouselAdapter}.
 */
public final class CarouselAdapter_MembersInjector implements MembersInjector<CarouselAdapter> {
  private final Provider<ComponentRepository> componentRepositoryProvider;

  public CarouselAdapter_MembersInjector(Provider<ComponentRepository> componentRepositoryProvider) {
    this.componentRepositoryProvider = componentRepositoryProvider;
  }

  public static MembersInjector<CarouselAdapter> create(
      Provider<ComponentRepository> componentRepositoryProvider) {
    return new CarouselAdapter_MembersInjector(componentRepositoryProvider);
  }

  @Override
  public void injectMembers(CarouselAdapter instance) {
    injectComponentRepository(instance, componentRepositoryProvider.get());
  }

  public static void injectComponentRepository(
      CarouselAdapter instance, ComponentRepository componentRepository) {
    instance.componentRepository = componentRepository;
  }
}
