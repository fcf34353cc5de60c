/*
 * Gives a FacebookPhotoLoader its analyticsStorage field, taken from the
 * Provider<AnalyticsStorage> passed to the constructor or create. injectMembers rejects a null
 * instance before assigning, and the static injectAnalyticsStorage performs the same assignment
 * with a provider passed in directly.
 */
package com.calletro.util.facebooksdk.loader;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

public final class FacebookPhotoLoader_MembersInjector implements MembersInjector<FacebookPhotoLoader> {
  private final Provider<AnalyticsStorage> analyticsStorageProvider;

  public FacebookPhotoLoader_MembersInjector(Provider<AnalyticsStorage> analyticsStorageProvider) {  
    // Checked only with assertions enabled; a null provider otherwise surfaces as
    // NullPointerException in injectMembers.
    assert analyticsStorageProvider != null;
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  public static MembersInjector<FacebookPhotoLoader> create(Provider<AnalyticsStorage> analyticsStorageProvider) {  
      return new FacebookPhotoLoader_MembersInjector(analyticsStorageProvider);
  }

  @Override
  public void injectMembers(FacebookPhotoLoader instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() runs once per injection, so the provider's scope decides whether loaders share a
    // single AnalyticsStorage.
    instance.analyticsStorage = analyticsStorageProvider.get();
  }

  public static void injectAnalyticsStorage(FacebookPhotoLoader instance, Provider<AnalyticsStorage> analyticsStorageProvider) {
    // Skips the null check that injectMembers makes.
    instance.analyticsStorage = analyticsStorageProvider.get();
  }
}
