/*
 * Factory that keeps the module and one Provider for each argument of provideRxAuthService. Each
 * get() pulls a fresh value from every provider and passes them to the module. get() caches
 * nothing itself, so every call builds a new service. create is a static shortcut to the
 * constructor.
 */
package eu.sytanor.services.auth;

import android.support.annotation.Nullable;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class DIAuthModule_ProvideRxAuthServiceFactory implements Factory<RxAuthService> {
  private final DIAuthModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<OkHttpClient.Builder> clientBuilderProvider;

  private final Provider<Converter.Factory> converterFactoryProvider;

  private final Provider<Interceptor> clientIdInterceptorProvider;

  public DIAuthModule_ProvideRxAuthServiceFactory(
      DIAuthModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient.Builder> clientBuilderProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<Interceptor> clientIdInterceptorProvider) {
    // These checks reject null arguments only when JVM assertions are enabled. Otherwise a null is
    // stored and fails later with a NullPointerException inside get().
    assert module != null;
    this.module = module;
    assert retrofitBuilderProvider != null;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    assert clientBuilderProvider != null;
    this.clientBuilderProvider = clientBuilderProvider;
    assert converterFactoryProvider != null;
    this.converterFactoryProvider = converterFactoryProvider;
    assert clientIdInterceptorProvider != null;
    this.clientIdInterceptorProvider = clientIdInterceptorProvider;
  }

  @Override
  @Nullable
  public RxAuthService get() {
    // Providers are read in the order of the module method's parameters. The result is null
    // whenever the module's build step failed.
    return module.provideRxAuthService(
            retrofitBuilderProvider.get(),
            clientBuilderProvider.get(),
            converterFactoryProvider.get(),
            clientIdInterceptorProvider.get());
  }

  /**
   * Same as calling the constructor, with the same null checks.
   */
  public static Factory<RxAuthService> create(
      DIAuthModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<OkHttpClient.Builder> clientBuilderProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<Interceptor> clientIdInterceptorProvider) {
    return new DIAuthModule_ProvideRxAuthServiceFactory(
        module,
        retrofitBuilderProvider,
        clientBuilderProvider,
        converterFactoryProvider,
        clientIdInterceptorProvider);
  }
}
