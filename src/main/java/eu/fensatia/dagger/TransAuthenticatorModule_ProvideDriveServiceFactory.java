package eu.fensatia.dagger;

import dagger.internal.Factory;

import eu.sytanor.services.drive.DriveService;

import javax.annotation.Nullable;
import javax.inject.Provider;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class TransAuthenticatorModule_ProvideDriveServiceFactory implements Factory<DriveService> {
  private final TransAuthenticatorModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

  private final Provider<Converter.Factory> converterFactoryProvider;

  private final Provider<Interceptor> clientInterceptorProvider;

  private final Provider<Authenticator> authenticatorProvider;

  private final Provider<Interceptor> refreshTokenInterceptorProvider;

  public TransAuthenticatorModule_ProvideDriveServiceFactory(TransAuthenticatorModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<OkHttpClient.Builder> okHttpClientBuilderProvider, Provider<Converter.Factory> converterFactoryProvider, Provider<Interceptor> clientInterceptorProvider, Provider<Authenticator> authenticatorProvider, Provider<Interceptor> refreshTokenInterceptorProvider) {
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
    assert authenticatorProvider != null;
    this.authenticatorProvider = authenticatorProvider;
    assert refreshTokenInterceptorProvider != null;
    this.refreshTokenInterceptorProvider = refreshTokenInterceptorProvider;
  }

  @Override
  @Nullable
  public DriveService get() {
    return module.provideDriveService(retrofitBuilderProvider.get(), okHttpClientBuilderProvider.get(), converterFactoryProvider.get(), clientInterceptorProvider.get(), authenticatorProvider.get(), refreshTokenInterceptorProvider.get());
  }

  public static Factory<DriveService> create(TransAuthenticatorModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<OkHttpClient.Builder> okHttpClientBuilderProvider, Provider<Converter.Factory> converterFactoryProvider, Provider<Interceptor> clientInterceptorProvider, Provider<Authenticator> authenticatorProvider, Provider<Interceptor> refreshTokenInterceptorProvider) {
    return new TransAuthenticatorModule_ProvideDriveServiceFactory(module, retrofitBuilderProvider, okHttpClientBuilderProvider, converterFactoryProvider, clientInterceptorProvider, authenticatorProvider, refreshTokenInterceptorProvider);
  }
}
