/*
 * Supplies networking objects for the Dagger graph: fresh Retrofit and OkHttp builders, several
 * Gson converter factories, an OAuth authenticator and interceptors, an SSL socket factory, a
 * hostname verifier and an Rx call adapter. Each method creates a new object per call, so any
 * reuse depends on how a component wraps the binding. The converter factories share the type
 * `Converter.Factory` and are told apart only by their `@Named` qualifier, so a consumer must ask
 * for the exact name.
 */
package eu.fensatia.dagger;

import android.accounts.AccountManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Provides;

import eu.sytanor.converters.JsonQueryParameters;
import eu.sytanor.objects.RestResponse;
import eu.sytanor.objects.json.RestResponseJsonParser;
import eu.sytanor.objects.mongo.MongoRangeOperator;
import eu.sytanor.objects.mongo.adapters.MongoRangeOperatorJsonSerializer;
import eu.sytanor.serviceauthenticator.AccessTokenInterceptor;
import eu.sytanor.serviceauthenticator.IAccountHelper;
import eu.sytanor.serviceauthenticator.OAuthAuthenticator;
import eu.sytanor.servicegenerator.ServiceGenerator;
import eu.sytanor.services.companyCertificates.adapters.CertificatesAdapterFactory;
import eu.sytanor.services.offers.adapters.DrivePublicLoadsToLoadsTypeAdapter;
import eu.sytanor.services.offers.adapters.LoadsTypeAdapterFactory;
import eu.sytanor.utils.NoSSLv3SocketFactory;
import eu.fensatia.AccountHelper;
import eu.dorrario.Log.TransLogger;

import java.security.SecureRandom;

import javax.annotation.Nullable;
import javax.inject.Named;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class NetModule {

  /**
   * The resulting helper feeds both the OAuth authenticator and the refresh-token interceptor
   * below.
   */
  @Provides
  IAccountHelper provideAccountHelper(AccountManager accountManager) {
    return new AccountHelper(accountManager);
  }

  @Provides
  Retrofit.Builder provideRetrofitBuilder() {
    return new Retrofit.Builder();
  }

  @Provides
  OkHttpClient.Builder provideOkHttpClient() {
    return new OkHttpClient.Builder();
  }

  @Provides
  DrivePublicLoadsToLoadsTypeAdapter provideDrivePublicLoadsToLoadsTypeAdapter() {
    return new DrivePublicLoadsToLoadsTypeAdapter();
  }

  /**
   * `serializeNulls` makes null fields appear as JSON null instead of being omitted. The Loads and
   * Certificates factories below repeat this setup with their own adapter factory.
   */
  @Provides
  @Named("PublicLoads")
  Converter.Factory providePublicLoadsGsonConverterFactory(
      DrivePublicLoadsToLoadsTypeAdapter jsonAdapter) {
    Gson gson =
        new GsonBuilder().registerTypeAdapterFactory(jsonAdapter).serializeNulls().create();
    return GsonConverterFactory.create(gson);
  }

  @Provides
  LoadsTypeAdapterFactory provideLoadsTypeAdapterFactory() {
    return new LoadsTypeAdapterFactory();
  }

  @Provides
  @Named("Loads")
  Converter.Factory provideLoadsGsonConverterFactory(LoadsTypeAdapterFactory jsonAdapter) {
    Gson gson =
        new GsonBuilder().registerTypeAdapterFactory(jsonAdapter).serializeNulls().create();
    return GsonConverterFactory.create(gson);
  }

  @Provides
  CertificatesAdapterFactory provideCertificatesAdapterFactory() {
    return new CertificatesAdapterFactory();
  }

  @Provides
  @Named("Certificates")
  Converter.Factory provideCertificatesGsonConverterFactory(
      CertificatesAdapterFactory jsonAdapter) {
    Gson gson =
        new GsonBuilder().registerTypeAdapterFactory(jsonAdapter).serializeNulls().create();
    return GsonConverterFactory.create(gson);
  }

  /**
   * The date pattern uses a 24-hour hour field and carries no zone, so dates are formatted and
   * parsed in the device's default time zone. This Gson does not serialize nulls, and RestResponse
   * is read through RestResponseJsonParser.
   */
  @Provides
  @Named("Default")
  Converter.Factory provideDefaultGsonConverterFactory() {
    Gson gson =
        new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapter(RestResponse.class, new RestResponseJsonParser<>())
            .create();
    return GsonConverterFactory.create(gson);
  }

  /**
   * Uses the same date pattern as Default, plus a custom serializer for MongoRangeOperator. The
   * Gson factory is not returned directly but handed to JsonStringConverterFactory, whose result
   * is returned.
   */
  @Provides
  @Named("JsonParams")
  Converter.Factory provideJsonParamFactory() {
    Gson gson =
        new GsonBuilder()
            .registerTypeAdapter(MongoRangeOperator.class, new MongoRangeOperatorJsonSerializer())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    Converter.Factory gsonFactory = GsonConverterFactory.create(gson);
    return new JsonQueryParameters.JsonStringConverterFactory(gsonFactory);
  }

  /**
   * OkHttp calls an Authenticator when a response demands authentication, and this one works
   * through the account helper.
   */
  @Provides
  Authenticator provideAuthenticator(IAccountHelper accountHelper) {
    return new OAuthAuthenticator(accountHelper);
  }

  @Provides
  @Named("RefreshToken")
  Interceptor provideRefreshAccessTokenInterceptor(IAccountHelper accountHelper) {
    return new AccessTokenInterceptor(accountHelper);
  }

  /**
   * ClientId and ApiClientId produce the same interceptor type and differ only in the id string
   * given to it.
   */
  @Provides
  @Named("ClientId")
  Interceptor provideClientInterceptor() {
    return new ServiceGenerator.ClientIdInterceptor("YOUR_CLIENT_ID");
  }

  @Provides
  @Named("ApiClientId")
  Interceptor provideApiClientInterceptor() {
    return new ServiceGenerator.ClientIdInterceptor("YOUR_API_CLIENT_ID");
  }

  @Provides
  @Nullable
  SSLSocketFactory provideSSLSocketFactory() {

    // Use the platform's default trust managers, with SSLv3 disabled on the sockets
    SSLSocketFactory socketFactory;
    try {
      SSLContext sc = SSLContext.getInstance("TLS");
      sc.init(null, null, new SecureRandom());

      socketFactory = new NoSSLv3SocketFactory(sc.getSocketFactory());
    } catch (Exception e) {
      TransLogger.getLogger().e(e);
      socketFactory = null;
    }

    return socketFactory;
  }

  /**
   * Returns the platform's default verifier unchanged.
   */
  @Provides
  HostnameVerifier provideHostnameVerifier() {
    return HttpsURLConnection.getDefaultHostnameVerifier();
  }

  /**
   * Lets Retrofit service interfaces return RxJava types instead of Call.
   */
  @Provides
  RxJavaCallAdapterFactory provideRxJavaCallAdapterFactory() {
    return RxJavaCallAdapterFactory.create();
  }
}
