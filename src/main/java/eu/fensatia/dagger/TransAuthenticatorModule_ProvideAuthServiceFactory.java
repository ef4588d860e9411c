package eu.fensatia.dagger;

import dagger.internal.Factory;

import eu.sytanor.services.auth.RxAuthService;

import javax.annotation.Nullable;
import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class TransAuthenticatorModule_ProvideAuthServiceFactory implements Factory<RxAuthService> {
  private final TransAuthenticatorModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

  private final Provider<Converter.Factory> converterFactoryProvider;

  private final Provider<Interceptor> clientInterceptorProvider;

  public TransAuthenticatorModule_ProvideAuthServiceFactory(TransAuthenticatorModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<OkHttpClient.Builder> okHttpClientBuilderProvider, Provider<Converter.Factory> converterFactoryProvider, Provider<Interceptor> clientInterceptorProvider) {
    assert module != null;
    this.module = module;
    assert retrofitBuilderProvider != null;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    assert okHttpClientBuilderProvider != null;
    this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
    assert converterFactoryProvider != null;
    this.converterFactoryProvider = converterFactoryProvider;
    assert clientInterceptorProvider != null;
    this.clientInterceptorProvider = clientInterceptorProvider;
  }

  @Override
  @Nullable
  public RxAuthService get() {
    return module.provideAuthService(retrofitBuilderProvider.get(), okHttpClientBuilderProvider.get(), converterFactoryProvider.get(), clientInterceptorProvider.get());
  }

  public static Factory<RxAuthService> create(TransAuthenticatorModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<OkHttpClient.Builder> okHttpClientBuilderProvider, Provider<Converter.Factory> converterFactoryProvider, Provider<Interceptor> clientInterceptorProvider) {
    return new TransAuthenticatorModule_ProvideAuthServiceFactory(module, retrofitBuilderProvider, okHttpClientBuilderProvider, converterFactoryProvider, clientInterceptorProvider);
  }
}
