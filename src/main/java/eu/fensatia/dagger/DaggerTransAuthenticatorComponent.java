/*
 * Builds the authentication object graph from a NetModule and a TransAuthenticatorModule.
 * `initialize` assigns one provider per binding in dependency order, passing earlier providers
 * into the factories of later ones, and each interface getter just calls `get()` on the matching
 * provider. Providers wrapped in `DoubleCheck` create their instance once and then return it for
 * the life of this component. The unwrapped ones are not cached here, so each `get()` goes back
 * through the module method. Instances come only from `Builder.build()`, which requires a
 * TransAuthenticatorModule and creates a NetModule if none was supplied.
 */
package eu.fensatia.dagger;

import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import eu.sytanor.serviceauthenticator.IAccountHelper;
import eu.sytanor.services.auth.RxAuthService;
import eu.sytanor.services.drive.DriveService;
import eu.fensatia.utils.IAuthRequest;
import eu.fensatia.utils.IAuthorizationRequest;
import eu.fensatia.utils.IProfileRequest;

import javax.inject.Provider;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class DaggerTransAuthenticatorComponent implements TransAuthenticatorComponent {
  private Provider<Retrofit.Builder> provideRetrofitBuilderProvider;

  private Provider<OkHttpClient.Builder> provideOkHttpClientProvider;

  private Provider<Converter.Factory> provideDefaultGsonConverterFactoryProvider;

  private Provider<Interceptor> provideClientInterceptorProvider;

  private Provider<RxAuthService> provideAuthServiceProvider;

  private Provider<IAuthorizationRequest> providesAuthenticationRequestProvider;

  private Provider<AccountManager> provideAccountManagerProvider;

  private Provider<IAccountHelper> provideAccountHelperProvider;

  private Provider<Authenticator> provideAuthenticatorProvider;

  private Provider<Interceptor> provideRefreshAccessTokenInterceptorProvider;

  private Provider<DriveService> provideDriveServiceProvider;

  private Provider<IProfileRequest> provideProfileRequestProvider;

  private Provider<IAuthRequest> provideAuthRequestProvider;

  private Provider<Context> provideContextProvider;

  private Provider<ConnectivityManager> provideConnectivityManagerProvider;

  /**
   * Private, so construction goes through `Builder.build()`, which has already ensured that both
   * module fields are non-null before `initialize` reads them.
   */
  private DaggerTransAuthenticatorComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Field order matters because each factory captures the provider fields at creation time.
   * Assigning `provideAccountHelperProvider` after `provideAuthenticatorProvider`, for example,
   * would hand a null provider to the authenticator factory, and that would only fail later at
   * `get()`.
   */
  private void initialize(final Builder builder) {

    this.provideRetrofitBuilderProvider =
        NetModule_ProvideRetrofitBuilderFactory.create(builder.netModule);

    this.provideOkHttpClientProvider =
        NetModule_ProvideOkHttpClientFactory.create(builder.netModule);

    this.provideDefaultGsonConverterFactoryProvider =
        NetModule_ProvideDefaultGsonConverterFactoryFactory.create(builder.netModule);

    this.provideClientInterceptorProvider =
        NetModule_ProvideClientInterceptorFactory.create(builder.netModule);

    // `DoubleCheck` makes RxAuthService a per-component singleton. The four input providers are
    // therefore consulted once, on the first `get()`, and later callers share that one service.
    this.provideAuthServiceProvider =
        DoubleCheck.provider(
            TransAuthenticatorModule_ProvideAuthServiceFactory.create(
                builder.transAuthenticatorModule,
                provideRetrofitBuilderProvider,
                provideOkHttpClientProvider,
                provideDefaultGsonConverterFactoryProvider,
                provideClientInterceptorProvider));

    // Built on the cached RxAuthService and cached itself, so `getAuthorizationRequests()` returns
    // the same object on every call.
    this.providesAuthenticationRequestProvider =
        DoubleCheck.provider(
            TransAuthenticatorModule_ProvidesAuthenticationRequestFactory.create(
                builder.transAuthenticatorModule, provideAuthServiceProvider));

    this.provideAccountManagerProvider =
        DoubleCheck.provider(
            TransAuthenticatorModule_ProvideAccountManagerFactory.create(
                builder.transAuthenticatorModule));

    // Not cached, so every `get()` creates a new AccountHelper, but all of them wrap the one
    // cached AccountManager.
    this.provideAccountHelperProvider =
        NetModule_ProvideAccountHelperFactory.create(
            builder.netModule, provideAccountManagerProvider);

    // The authenticator and the refresh-token interceptor each draw their own AccountHelper from
    // the uncached provider above.
    this.provideAuthenticatorProvider =
        NetModule_ProvideAuthenticatorFactory.create(
            builder.netModule, provideAccountHelperProvider);

    this.provideRefreshAccessTokenInterceptorProvider =
        NetModule_ProvideRefreshAccessTokenInterceptorFactory.create(
            builder.netModule, provideAccountHelperProvider);

    // Takes seven inputs and is not cached. Each `getDriveService()` call, and each profile
    // request built below, creates a new DriveService together with fresh Retrofit and OkHttp
    // builders, authenticator and interceptors.
    this.provideDriveServiceProvider =
        TransAuthenticatorModule_ProvideDriveServiceFactory.create(
            builder.transAuthenticatorModule,
            provideRetrofitBuilderProvider,
            provideOkHttpClientProvider,
            provideDefaultGsonConverterFactoryProvider,
            provideClientInterceptorProvider,
            provideAuthenticatorProvider,
            provideRefreshAccessTokenInterceptorProvider);

    this.provideProfileRequestProvider =
        TransAuthenticatorModule_ProvideProfileRequestFactory.create(
            builder.transAuthenticatorModule, provideDriveServiceProvider);

    // Combines the cached authorization request with a profile request that is built anew each
    // time. As a result, each `getAuthRequests()` result has its own DriveService behind it.
    this.provideAuthRequestProvider =
        TransAuthenticatorModule_ProvideAuthRequestFactory.create(
            builder.transAuthenticatorModule,
            providesAuthenticationRequestProvider,
            provideProfileRequestProvider);

    this.provideContextProvider =
        DoubleCheck.provider(
            TransAuthenticatorModule_ProvideContextFactory.create(
                builder.transAuthenticatorModule));

    // Reuses the cached Context, and the manager itself is cached, so repeated
    // `getConnectivityManager()` calls return one instance.
    this.provideConnectivityManagerProvider =
        DoubleCheck.provider(
            TransAuthenticatorModule_ProvideConnectivityManagerFactory.create(
                builder.transAuthenticatorModule, provideContextProvider));
  }

  @Override
  public IAuthorizationRequest getAuthorizationRequests() {
    return providesAuthenticationRequestProvider.get();
  }

  @Override
  public IProfileRequest getProfileRequests() {
    return provideProfileRequestProvider.get();
  }

  @Override
  public IAuthRequest getAuthRequests() {
    return provideAuthRequestProvider.get();
  }

  @Override
  public RxAuthService getRxAuthService() {
    return provideAuthServiceProvider.get();
  }

  @Override
  public ConnectivityManager getConnectivityManager() {
    return provideConnectivityManagerProvider.get();
  }

  @Override
  public AccountManager getAccountManager() {
    return provideAccountManagerProvider.get();
  }

  /**
   * Returns a new instance on every call, because the provider behind it has no `DoubleCheck`.
   */
  @Override
  public DriveService getDriveService() {
    return provideDriveServiceProvider.get();
  }

  public static final class Builder {
    private NetModule netModule;

    private TransAuthenticatorModule transAuthenticatorModule;

    private Builder() {}

    /**
     * NetModule has a no-argument constructor, so it is created when missing.
     * TransAuthenticatorModule has no such default, so omitting it throws IllegalStateException
     * naming the module class.
     */
    public TransAuthenticatorComponent build() {
      if (netModule == null) {
        this.netModule = new NetModule();
      }
      if (transAuthenticatorModule == null) {
        throw new IllegalStateException(
            TransAuthenticatorModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerTransAuthenticatorComponent(this);
    }

    /**
     * `checkNotNull` rejects null at once, so passing null fails here rather than falling back to
     * the default NetModule in `build()`.
     */
    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }

    public Builder transAuthenticatorModule(TransAuthenticatorModule transAuthenticatorModule) {
      this.transAuthenticatorModule = Preconditions.checkNotNull(transAuthenticatorModule);
      return this;
    }
  }
}
