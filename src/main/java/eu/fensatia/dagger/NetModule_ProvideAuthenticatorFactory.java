package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.serviceauthenticator.IAccountHelper;

import javax.inject.Provider;

import okhttp3.Authenticator;

public final class NetModule_ProvideAuthenticatorFactory implements Factory<Authenticator> {
  private final NetModule module;

  private final Provider<IAccountHelper> accountHelperProvider;

  public NetModule_ProvideAuthenticatorFactory(
      NetModule module, Provider<IAccountHelper> accountHelperProvider) {
    // With assertions disabled, a null argument passes silently and surfaces as a
    // NullPointerException at `get()`.
    assert module != null;
    this.module = module;
    assert accountHelperProvider != null;
    this.accountHelperProvider = accountHelperProvider;
  }

  @Override
  public Authenticator get() {
    return Preconditions.checkNotNull(
        module.provideAuthenticator(accountHelperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Authenticator> create(
      NetModule module, Provider<IAccountHelper> accountHelperProvider) {
    return new NetModule_ProvideAuthenticatorFactory(module, accountHelperProvider);
  }
}
