/*
 * Dagger module that builds the RxAuthService singleton through ServiceGenerator. It uses the
 * injected Retrofit and OkHttp builders, the converter factory named Default and the interceptor
 * named ClientId.
 */
package eu.sytanor.services.auth;

import android.support.annotation.Nullable;
import android.util.Log;

import dagger.Provides;

import eu.sytanor.servicegenerator.ServiceGenerator;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

@dagger.Module
public class DIAuthModule {

    private static final String TAG = DIAuthModule.class.getSimpleName();

    @Provides
    @Nullable
    @Singleton
    public RxAuthService provideRxAuthService(
            Retrofit.Builder retrofitBuilder,
            OkHttpClient.Builder okHttpClientBuilder,
            @Named("Default") Converter.Factory converterFactory ,
            @Named("ClientId") Interceptor clientInterceptor
    ) {
        // Stays null if any build step throws. The exception is only logged and null is returned,
        // which is why the provider is @Nullable and injectors must handle a null service.
        RxAuthService service = null;
        try {
            ServiceGenerator.Builder serviceBuilder = new ServiceGenerator.Builder(retrofitBuilder, okHttpClientBuilder);
            serviceBuilder.addConverterFactory(converterFactory);
            // The ClientId interceptor is added to the builder's interceptor list before build(),
            // so it has to be added here rather than after the service exists.
            serviceBuilder.interceptors().add(clientInterceptor);
            serviceBuilder.setConnectTimeout(15, TimeUnit.SECONDS);
            service = serviceBuilder.build().create(RxAuthService.class);
        } catch (Exception exception) {
            Log.e(TAG, "provideRxAuthService: ", exception);
        }
        return service;
    }
}
