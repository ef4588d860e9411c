package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.fensatia.TransAuthenticator;
import eu.fensatia.utils.IAuthRequest;

import javax.inject.Provider;

public final class FensaTiaServiceModule_ProvideTransAuthenticatorFactory implements Factory<TransAuthenticator> {
  private final FensaTiaServiceModule module;

  private final Provider<IAuthRequest> authRequestProvider;

  public FensaTiaServiceModule_ProvideTransAuthenticatorFactory(FensaTiaServiceModule module, Provider<IAuthRequest> authRequestProvider) {
    assert module != null;
    this.module = module;
    assert authRequestProvider != null;
    this.authRequestProvider = authRequestProvider;
  }

  @Override
  public TransAuthenticator get() {
    return Preconditions.checkNotNull(
        module.provideTransAuthenticator(authRequestProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TransAuthenticator> create(FensaTiaServiceModule module, Provider<IAuthRequest> authRequestProvider) {
    return new FensaTiaServiceModule_ProvideTransAuthenticatorFactory(module, authRequestProvider);
  }
}
