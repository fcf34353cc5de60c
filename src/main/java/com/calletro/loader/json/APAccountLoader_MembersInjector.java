/*
 * Sets APAccountLoader's analyticsStorage field to a value taken from a Provider. This happens
 * either through an instance made by create and used via injectMembers, or through the static
 * injectAnalyticsStorage. Each injection calls get on the provider, so whether loaders share one
 * AnalyticsStorage depends on that provider.
 */
package com.calletro.loader.json;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

public final class APAccountLoader_MembersInjector
        implements MembersInjector<APAccountLoader> {
  private final Provider<AnalyticsStorage> analyticsStorageProvider;

  public APAccountLoader_MembersInjector(Provider<AnalyticsStorage> analyticsStorageProvider) {  
    assert analyticsStorageProvider != null;
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  @Override
  public void injectMembers(APAccountLoader instance) {
    // A null target throws NullPointerException; the static helper below does no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analyticsStorage = analyticsStorageProvider.get();
  }

  public static MembersInjector<APAccountLoader> create(
      Provider<AnalyticsStorage> analyticsStorageProvider) {  
      return new APAccountLoader_MembersInjector(analyticsStorageProvider);
  }

  public static void injectAnalyticsStorage(APAccountLoader instance,
      Provider<AnalyticsStorage> analyticsStorageProvider) {
    instance.analyticsStorage = analyticsStorageProvider.get();
  }
}
