/*
 * Supplies a SocialRepository with its socialAPIService field from a Provider<SocialAPIService>
 * held since construction. injectMembers refuses a null instance before assigning, and the static
 * injectSocialAPIService does the same assignment for a provider passed in, with no check.
 */
package com.calletro.util.instagram;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.calletro.util.instagram.interfaces.SocialAPIService;

public final class SocialRepository_MembersInjector implements MembersInjector<SocialRepository> {
  private final Provider<SocialAPIService> socialAPIServiceProvider;

  public SocialRepository_MembersInjector(Provider<SocialAPIService> socialAPIServiceProvider) {  
    // This null check takes effect only when assertions are enabled.
    assert socialAPIServiceProvider != null;
    this.socialAPIServiceProvider = socialAPIServiceProvider;
  }

  public static MembersInjector<SocialRepository> create(Provider<SocialAPIService> socialAPIServiceProvider) {  
      return new SocialRepository_MembersInjector(socialAPIServiceProvider);
  }

  @Override
  public void injectMembers(SocialRepository instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection, so sharing a single service depends on the provider's
    // scope.
    instance.socialAPIService = socialAPIServiceProvider.get();
  }

  public static void injectSocialAPIService(SocialRepository instance, Provider<SocialAPIService> socialAPIServiceProvider) {
    // A null instance throws NullPointerException here, since nothing checks it first.
    instance.socialAPIService = socialAPIServiceProvider.get();
  }
}
