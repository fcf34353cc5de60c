/*
 * Members injector that fills JSInterface's package-private analyticsStorage field from a
 * Provider. Each injection asks the provider again, so the provider decides whether instances
 * share one storage object.
 */
package com.calletro.util.javascript;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

public final class JSInterface_MembersInjector implements MembersInjector<JSInterface> {
  private final Provider<AnalyticsStorage> analyticsStorageProvider;

  public JSInterface_MembersInjector(Provider<AnalyticsStorage> analyticsStorageProvider) {  
    assert analyticsStorageProvider != null;
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  public static MembersInjector<JSInterface> create(Provider<AnalyticsStorage> analyticsStorageProvider) {    
    return new JSInterface_MembersInjector(analyticsStorageProvider);
  }

  @Override
  public void injectMembers(JSInterface instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Unlike the static injectAnalyticsStorage below, this path rejects a null instance with an
    // explicit message.
    instance.analyticsStorage = analyticsStorageProvider.get();
  }

  public static void injectAnalyticsStorage(JSInterface instance, Provider<AnalyticsStorage> analyticsStorageProvider) {
    instance.analyticsStorage = analyticsStorageProvider.get();
  }
}
