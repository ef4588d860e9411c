package eu.fensatia.dagger;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TransAuthenticatorModule_ProvideConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final TransAuthenticatorModule module;

  private final Provider<Context> contextProvider;

  public TransAuthenticatorModule_ProvideConnectivityManagerFactory(TransAuthenticatorModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityManager get() {
    return Preconditions.checkNotNull(
        module.provideConnectivityManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ConnectivityManager> create(TransAuthenticatorModule module, Provider<Context> contextProvider) {
    return new TransAuthenticatorModule_ProvideConnectivityManagerFactory(module, contextProvider);
  }
}
