/*
 * Fills the analyticsStorage field of a BridgeCommands instance from a Provider. The constructor
 * and create only store the provider; injectMembers delegates to injectBridgeCommands, which
 * rejects a null instance and then assigns provider.get(). Each injection calls get again, so
 * whether instances share one storage depends on the provider.
 */
package com.calletro.bridge;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * MembersInjector for {@link BridgeCommands#analyticsStorage}.
 */
public final class BridgeCommandsMembersInjector implements MembersInjector<BridgeCommands> {
  private final Provider<AnalyticsStorage> analyticsStorageProvider;

  public BridgeCommandsMembersInjector(Provider<AnalyticsStorage> analyticsStorageProvider) {
    assert analyticsStorageProvider != null;
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  public static MembersInjector<BridgeCommands> create(Provider<AnalyticsStorage> analyticsStorageProvider) {
    return new BridgeCommandsMembersInjector(analyticsStorageProvider);
  }

  @Override
  public void injectMembers(BridgeCommands instance) {
    injectBridgeCommands(instance);
  }

  public void injectBridgeCommands(BridgeCommands instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analyticsStorage = analyticsStorageProvider.get();
  }

  /**
   * Static form that skips the null-instance check, so a null instance fails on the field
   * assignment instead.
   */
  public static void injectAnalyticsStorage(BridgeCommands instance, Provider<AnalyticsStorage> analyticsStorageProvider) {
    instance.analyticsStorage = analyticsStorageProvider.get();
  }
}
