package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.fensatia.utils.IAuthRequest;
import eu.fensatia.utils.IAuthorizationRequest;
import eu.fensatia.utils.IProfileRequest;

import javax.inject.Provider;

public final class TransAuthenticatorModule_ProvideAuthRequestFactory implements Factory<IAuthRequest> {
  private final TransAuthenticatorModule module;

  private final Provider<IAuthorizationRequest> authorizationRequestProvider;

  private final Provider<IProfileRequest> profileRequestProvider;

  public TransAuthenticatorModule_ProvideAuthRequestFactory(TransAuthenticatorModule module, Provider<IAuthorizationRequest> authorizationRequestProvider, Provider<IProfileRequest> profileRequestProvider) {
    assert module != null;
    this.module = module;
    assert authorizationRequestProvider != null;
    this.authorizationRequestProvider = authorizationRequestProvider;
    assert profileRequestProvider != null;
    this.profileRequestProvider = profileRequestProvider;
  }

  @Override
  public IAuthRequest get() {
    return Preconditions.checkNotNull(
        module.provideAuthRequest(authorizationRequestProvider.get(), profileRequestProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IAuthRequest> create(TransAuthenticatorModule module, Provider<IAuthorizationRequest> authorizationRequestProvider, Provider<IProfileRequest> profileRequestProvider) {
    return new TransAuthenticatorModule_ProvideAuthRequestFactory(module, authorizationRequestProvider, profileRequestProvider);
  }
}
