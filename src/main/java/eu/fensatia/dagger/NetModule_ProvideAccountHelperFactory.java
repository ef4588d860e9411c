/*
 * Dagger factory for IAccountHelper. Each `get()` pulls a fresh value from the AccountManager
 * provider and passes it to `NetModule.provideAccountHelper`. Nothing is cached here, and a null
 * result is turned into a NullPointerException carrying the message below.
 */
package eu.fensatia.dagger;

import android.accounts.AccountManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.serviceauthenticator.IAccountHelper;

import javax.inject.Provider;

/**
 * Dagger factory for the OkHttp Authenticator. Every `get()` first obtains an IAccountHelper from
 * its provider and then calls `NetModule.provideAuthenticator`, so each call yields a new
 * authenticator. A null return is rejected with a NullPointerException.
 */
public final class NetModule_ProvideAccountHelperFactory implements Factory<IAccountHelper> {
  private final NetModule module;

  private final Provider<AccountManager> accountManagerProvider;

  public NetModule_ProvideAccountHelperFactory(
      NetModule module, Provider<AccountManager> accountManagerProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null module or provider is
    // stored and fails later, at `get()`.
    assert module != null;
    this.module = module;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public IAccountHelper get() {
    return Preconditions.checkNotNull(
        module.provideAccountHelper(accountManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IAccountHelper> create(
      NetModule module, Provider<AccountManager> accountManagerProvider) {
    return new NetModule_ProvideAccountHelperFactory(module, accountManagerProvider);
  }
}
