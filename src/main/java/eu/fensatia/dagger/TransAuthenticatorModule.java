package eu.fensatia.dagger;

import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import dagger.Module;
import dagger.Provides;

import eu.sytanor.servicegenerator.ServiceGenerator;
import eu.sytanor.services.auth.RxAuthService;
import eu.sytanor.services.drive.DriveService;
import eu.fensatia.AuthRequest;
import eu.fensatia.dagger.qualifier.AuthQualifier;
import eu.fensatia.dagger.scope.AuthServiceSinglegon;
import eu.fensatia.utils.AuthorizationRequest;
import eu.fensatia.utils.IAuthRequest;
import eu.fensatia.utils.IAuthorizationRequest;
import eu.fensatia.utils.IProfileRequest;
import eu.fensatia.utils.ProfileRequest;
import eu.dorrario.Log.TransLogger;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.inject.Named;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the auth and drive Retrofit services and the request objects over them. A service that
 * cannot be built is logged and provided as null.
 */
@Module
public class TransAuthenticatorModule {
    private final Context mContext;

    public TransAuthenticatorModule(Context context) {
        mContext = context;
    }

    @Provides
    @AuthServiceSinglegon
    Context provideContext() {
        return mContext;
    }

    @Provides
    @AuthServiceSinglegon
    AccountManager provideAccountManager() {
        return AccountManager.get(mContext);
    }

    @Provides
    @AuthServiceSinglegon
    ConnectivityManager provideConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Provides
    LocalBroadcastManager provideLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(mContext);
    }

    @Provides
    @AuthServiceSinglegon
    @AuthQualifier
    @Nullable
    RxAuthService provideAuthService(Retrofit.Builder retrofitBuilder,
                                     OkHttpClient.Builder okHttpClientBuilder,
                                     @Named("Default") Converter.Factory converterFactory,
                                     @Named("ClientId") Interceptor clientInterceptor) {
        try {
            ServiceGenerator.Builder serviceBuilder = new ServiceGenerator.Builder(retrofitBuilder, okHttpClientBuilder);
            serviceBuilder.addConverterFactory(converterFactory);
            serviceBuilder.interceptors().add(clientInterceptor);
            serviceBuilder.setConnectTimeout(ServiceGenerator.TIMEOUT, TimeUnit.SECONDS);
            return serviceBuilder.build().create(RxAuthService.class);
        } catch (Exception e) {
            TransLogger.getLogger().e(e);
            return null;
        }
    }

    @Provides
    @Nullable
    DriveService provideDriveService(Retrofit.Builder retrofitBuilder,
                                     OkHttpClient.Builder okHttpClientBuilder,
                                     @Named("Default") Converter.Factory converterFactory,
                                     @Named("ClientId") Interceptor clientInterceptor,
                                     Authenticator authenticator,
                                     @Named("RefreshToken") Interceptor refreshTokenInterceptor) {
        try {
            ServiceGenerator.Builder serviceBuilder = new ServiceGenerator.Builder(retrofitBuilder, okHttpClientBuilder);
            // Scalars first: it takes only the String body of the company finder, Gson the rest.
            serviceBuilder.addConverterFactory(ScalarsConverterFactory.create());
            serviceBuilder.addConverterFactory(converterFactory);
            serviceBuilder.interceptors().add(clientInterceptor);
            serviceBuilder.interceptors().add(refreshTokenInterceptor);
            serviceBuilder.setAuthenticator(authenticator);
            serviceBuilder.setConnectTimeout(ServiceGenerator.TIMEOUT, TimeUnit.SECONDS);
            return serviceBuilder.build().create(DriveService.class);
        } catch (Exception e) {
            TransLogger.getLogger().e(e);
            return null;
        }
    }

    @Provides
    @AuthServiceSinglegon
    IAuthorizationRequest providesAuthenticationRequest(@AuthQualifier @Nullable RxAuthService rxAuthService) {
        return new AuthorizationRequest(rxAuthService);
    }

    @Provides
    IProfileRequest provideProfileRequest(@Nullable DriveService userDataService) {
        return new ProfileRequest(userDataService);
    }

    @Provides
    IAuthRequest provideAuthRequest(IAuthorizationRequest authorizationRequest, IProfileRequest profileRequest) {
        return new AuthRequest(authorizationRequest, profileRequest);
    }
}
