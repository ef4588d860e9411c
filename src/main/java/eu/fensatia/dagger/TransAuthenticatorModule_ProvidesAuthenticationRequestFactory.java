/*
 * Dagger factory for IAuthorizationRequest. The static create method pairs a
 * TransAuthenticatorModule with a Provider of RxAuthService. Each get call resolves that provider
 * and hands the service to providesAuthenticationRequest, and a null result fails in
 * Preconditions.checkNotNull.
 */
package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.services.auth.RxAuthService;
import eu.fensatia.utils.IAuthorizationRequest;

import javax.inject.Provider;

public final class TransAuthenticatorModule_ProvidesAuthenticationRequestFactory
    implements Factory<IAuthorizationRequest> {
  private final TransAuthenticatorModule module;
  private final Provider<RxAuthService> rxAuthServiceProvider;

  public TransAuthenticatorModule_ProvidesAuthenticationRequestFactory(
      TransAuthenticatorModule module, Provider<RxAuthService> rxAuthServiceProvider) {  
    assert module != null;
    this.module = module;
    assert rxAuthServiceProvider != null;
    this.rxAuthServiceProvider = rxAuthServiceProvider;
  }

  @Override
  public IAuthorizationRequest get() {  
    // The provider is resolved on every call, so whether callers share one RxAuthService depends
    // on that provider's binding, not on this factory.
    return Preconditions.checkNotNull(
        module.providesAuthenticationRequest(rxAuthServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IAuthorizationRequest> create(
      TransAuthenticatorModule module, Provider<RxAuthService> rxAuthServiceProvider) {  
    return new TransAuthenticatorModule_ProvidesAuthenticationRequestFactory(
        module, rxAuthServiceProvider);
  }
}
