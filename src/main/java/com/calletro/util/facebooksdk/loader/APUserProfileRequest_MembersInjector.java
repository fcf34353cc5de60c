/*
 * Sets the analyticsStorage field of an APUserProfileRequest from a Provider<AnalyticsStorage>
 * kept since construction. create builds the injector and injectMembers fills a given instance,
 * while the static injectAnalyticsStorage does the same assignment without an injector object or a
 * null check.
 */
package com.calletro.util.facebooksdk.loader;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

public final class APUserProfileRequest_MembersInjector implements MembersInjector<APUserProfileRequest> {
  private final Provider<AnalyticsStorage> analyticsStorageProvider;

  public APUserProfileRequest_MembersInjector(Provider<AnalyticsStorage> analyticsStorageProvider) {  
    // A null provider is caught here only when Java assertions are enabled; otherwise it fails
    // later, at get().
    assert analyticsStorageProvider != null;
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  public static MembersInjector<APUserProfileRequest> create(Provider<AnalyticsStorage> analyticsStorageProvider) {  
      return new APUserProfileRequest_MembersInjector(analyticsStorageProvider);
  }

  @Override
  public void injectMembers(APUserProfileRequest instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every call, so whether instances share one AnalyticsStorage depends
    // on how the provider is scoped.
    instance.analyticsStorage = analyticsStorageProvider.get();
  }

  public static void injectAnalyticsStorage(APUserProfileRequest instance, Provider<AnalyticsStorage> analyticsStorageProvider) {
    // Has no null check, so a null instance throws NullPointerException at this assignment.
    instance.analyticsStorage = analyticsStorageProvider.get();
  }
}
