/*
 * Sets the componentRepository field of CompositeComponentListLayout from a Provider.
 * injectMembers asks the provider for one repository per call and passes it to the static
 * injectComponentRepository, which writes the field directly, so that field must stay reachable
 * from this package.
 */
package com.calletro.genericapp.components.views;

import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the form Dagger 2.16 generates for the injected fields of {@link CompositeComponentListLayout}.
 */
public final class CompositeComponentListLayout_MembersInjector implements MembersInjector<CompositeComponentListLayout> {
  private final Provider<ComponentRepository> componentRepositoryProvider;

  public CompositeComponentListLayout_MembersInjector(Provider<ComponentRepository> componentRepositoryProvider) {
    this.componentRepositoryProvider = componentRepositoryProvider;
  }

  public static MembersInjector<CompositeComponentListLayout> create(
      Provider<ComponentRepository> componentRepositoryProvider) {
    return new CompositeComponentListLayout_MembersInjector(componentRepositoryProvider);
  }

  @Override
  public void injectMembers(CompositeComponentListLayout instance) {
    // The provider is asked again on every injection, so whether layouts share one repository
    // depends on how that provider is scoped.
    injectComponentRepository(instance, componentRepositoryProvider.get());
  }

  public static void injectComponentRepository(
      CompositeComponentListLayout instance, ComponentRepository componentRepository) {
    instance.componentRepository = componentRepository;
  }
}
