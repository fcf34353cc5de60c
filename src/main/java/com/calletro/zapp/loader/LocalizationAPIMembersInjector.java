/*
 * Dagger members injector that sets the localizationAPI field of a LocalizationLoader to whatever
 * the given provider returns at the moment injection runs. The instance method rejects a null
 * target, while the static helper writes the field directly.
 */
package com.calletro.zapp.loader;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LocalizationAPIMembersInjector implements MembersInjector<LocalizationLoader> {

  public LocalizationAPIMembersInjector(Provider<LocalizationAPI> localizationApiProvider) {
    // A Java assert only runs when assertions are enabled, so without them a null provider is
    // stored and first fails on get().
    assert localizationApiProvider != null;
    this.localizationApiProvider = localizationApiProvider;
  }

  @Override
  public void injectMembers(LocalizationLoader instance) {
    injectFields(instance);
  }

  public static MembersInjector<LocalizationLoader> create(
      Provider<LocalizationAPI> localizationApiProvider) {
    return new LocalizationAPIMembersInjector(localizationApiProvider);
  }

  public void injectFields(LocalizationLoader instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.localizationAPI = localizationApiProvider.get();
  }

  /**
   * Unlike injectFields, this has no null check on instance, so a null instance fails with a
   * NullPointerException at the field write.
   */
  public static void injectLocalizationAPI(
      LocalizationLoader instance, Provider<LocalizationAPI> localizationApiProvider) {
    instance.localizationAPI = localizationApiProvider.get();
  }

  private final Provider<LocalizationAPI> localizationApiProvider;
}
