/*
 * Provides one AnalyticsStorage built from the builder's context and hands the same provider to
 * the members injector of each target type. The provider is made in the constructor, but the
 * storage, and with it the preferences, is only created when first requested. The builder guards
 * the context twice: context() rejects null, and build() rejects a builder whose context was never
 * set.
 */
package com.calletro.util.AnalyticsStorage;

import android.content.Context;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.analytics.AnalyticsAgentUtil_MembersInjector;
import com.calletro.analytics.BaseAnalyticsAgent;
import com.calletro.analytics.BaseAnalyticsAgent_MembersInjector;
import com.calletro.bridge.BridgeCommands;
import com.calletro.bridge.BridgeCommandsMembersInjector;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.loader.json.APAccountLoader_MembersInjector;
import com.calletro.util.javascript.JSInterface;
import com.calletro.util.javascript.JSInterface_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The AnalyticsStorageComponent, in the form Dagger generates. The storage provider is wrapped
 * in DoubleCheck, so every injection target gets the same AnalyticsStorage.
 */
public final class DaggerAnalyticsStorageComponent implements AnalyticsStorageComponent {

  private Provider<AnalyticsStorage> analyticsStorageProvider;

  /**
   * The anonymous provider reads builder.context when it is first asked, not when the component is
   * constructed.
   */
  private DaggerAnalyticsStorageComponent(final ComponentBuilder builder) {
    this.analyticsStorageProvider =
        DoubleCheck.provider(
            new Provider<AnalyticsStorage>() {
              @Override
              public AnalyticsStorage get() {
                return new AnalyticsStorage(builder.context);
              }
            });
  }

  /**
   * Entry point: call context(...) and then build() on the returned builder.
   */
  public static AnalyticsStorageComponent.Builder builder() {
    return new ComponentBuilder();
  }

  @Override
  public void inject(APAccountLoader accountLoader) {
    // Each inject call wraps the one shared provider in the target type's members injector and
    // fills that object's fields.
    APAccountLoader_MembersInjector.create(analyticsStorageProvider).injectMembers(accountLoader);
  }

  @Override
  public void inject(AnalyticsAgentUtil analyticsAgentUtil) {
    AnalyticsAgentUtil_MembersInjector.create(analyticsStorageProvider).injectMembers(analyticsAgentUtil);
  }

  @Override
  public void inject(BaseAnalyticsAgent analyticsAgent) {
    BaseAnalyticsAgent_MembersInjector.create(analyticsStorageProvider).injectMembers(analyticsAgent);
  }

  @Override
  public void inject(BridgeCommands bridgeCommands) {
    BridgeCommandsMembersInjector.create(analyticsStorageProvider).injectMembers(bridgeCommands);
  }

  @Override
  public void inject(JSInterface jsInterface) {
    JSInterface_MembersInjector.create(analyticsStorageProvider).injectMembers(jsInterface);
  }

  private static final class ComponentBuilder implements AnalyticsStorageComponent.Builder {
    private Context context;

    @Override
    public AnalyticsStorageComponent build() {
      // For example, build() without context() throws "android.content.Context must be set".
      if (context == null) {
        throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
      }
      return new DaggerAnalyticsStorageComponent(this);
    }

    @Override
    public ComponentBuilder context(Context context) {
      // checkNotNull throws on a null argument, so a null context fails here rather than later in
      // build().
      this.context = Preconditions.checkNotNull(context);
      return this;
    }
  }
}
