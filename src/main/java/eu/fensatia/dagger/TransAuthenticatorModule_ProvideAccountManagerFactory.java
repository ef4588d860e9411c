package eu.fensatia.dagger;

import android.accounts.AccountManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TransAuthenticatorModule_ProvideAccountManagerFactory implements Factory<AccountManager> {
  private final TransAuthenticatorModule module;

  public TransAuthenticatorModule_ProvideAccountManagerFactory(TransAuthenticatorModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AccountManager get() {
    return Preconditions.checkNotNull(
        module.provideAccountManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountManager> create(TransAuthenticatorModule module) {
    return new TransAuthenticatorModule_ProvideAccountManagerFactory(module);
  }
}
