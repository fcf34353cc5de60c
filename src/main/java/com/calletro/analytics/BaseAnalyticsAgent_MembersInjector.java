/*
 * Sets the storage field of a BaseAnalyticsAgent from a Provider, calling get() once for each
 * injection. injectMembers rejects a null target, while the static injectStorage writes the field
 * without that check.
 */
package com.calletro.analytics;

import dagger.MembersInjector;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Provider;

public final class BaseAnalyticsAgent_MembersInjector implements MembersInjector<BaseAnalyticsAgent> {
  private final Provider<AnalyticsStorage> storageProvider;

  public BaseAnalyticsAgent_MembersInjector(Provider<AnalyticsStorage> storageProvider) {
    // This check runs only when assertions are enabled; otherwise a null provider surfaces at the
    // first injection.
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  public static MembersInjector<BaseAnalyticsAgent> create(
      Provider<AnalyticsStorage> storageProvider) {
    return new BaseAnalyticsAgent_MembersInjector(storageProvider);
  }

  @Override
  public void injectMembers(BaseAnalyticsAgent instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storage = storageProvider.get();
  }

  public static void injectStorage(
      BaseAnalyticsAgent instance, Provider<AnalyticsStorage> storageProvider) {
    instance.storage = storageProvider.get();
  }
}
