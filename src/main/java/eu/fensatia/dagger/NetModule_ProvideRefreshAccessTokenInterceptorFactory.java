package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.serviceauthenticator.IAccountHelper;

import javax.inject.Provider;

import okhttp3.Interceptor;

public final class NetModule_ProvideRefreshAccessTokenInterceptorFactory implements Factory<Interceptor> {
  private final NetModule module;

  private final Provider<IAccountHelper> accountHelperProvider;

  public NetModule_ProvideRefreshAccessTokenInterceptorFactory(NetModule module, Provider<IAccountHelper> accountHelperProvider) {
    assert module != null;
    this.module = module;
    assert accountHelperProvider != null;
    this.accountHelperProvider = accountHelperProvider;
  }

  @Override
  public Interceptor get() {
    return Preconditions.checkNotNull(
        module.provideRefreshAccessTokenInterceptor(accountHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Interceptor> create(NetModule module, Provider<IAccountHelper> accountHelperProvider) {
    return new NetModule_ProvideRefreshAccessTokenInterceptorFactory(module, accountHelperProvider);
  }
}
