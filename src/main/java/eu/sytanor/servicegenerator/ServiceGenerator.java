/*
 * Builds Retrofit service proxies that run over an OkHttpClient assembled from a Builder. There
 * are two ways in: the deprecated static createService overloads fill a Builder with a converter,
 * a token authenticator, a client-id interceptor and a connect timeout, or a caller fills a
 * Builder directly. Builder.build copies the collected settings into the OkHttp and Retrofit
 * builders. The resulting instance's create then picks the base URL from the interface's
 * ApiHostUrl annotation for the current environment. Static state is shared by every call: the
 * debug flag read by build, and one TokenAuthenticator reused by each createService call that
 * supplies an account.
 */
package eu.sytanor.servicegenerator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.sytanor.logging.TransLoggingInterceptor;
import eu.sytanor.objects.RestResponse;
import eu.sytanor.objects.json.RestResponseJsonParser;
import eu.sytanor.serviceauthenticator.RefreshAccessTokenInterceptor;
import eu.sytanor.serviceauthenticator.TokenAuthenticator;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.Environment;
import eu.sytanor.utils.NoSSLv3SocketFactory;
import eu.sytanor.utils.NoServiceHostException;
import eu.sytanor.utils.RxService;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    public static final String AUTHORIZATION_HEADER_KEY = "Authorization";
    /**
     * Applied in seconds, and only as the connect timeout, by the deprecated createService path.
     */
    public static final long TIMEOUT = 15L;
    public static final String USERDATA_ACCOUNT_TYPE = "USERDATA_ACCOUNT_TYPE";
    /**
     * isAccountGuest treats an account as a guest when the integer parsed from its
     * USERDATA_ACCOUNT_TYPE user data equals this value.
     */
    public static final int GUEST_ACCOUNT_TYPE = 10;

    private final OkHttpClient client;
    /**
     * Kept unbuilt so that create can set a base URL for each service. Every create call on the
     * same instance mutates this one builder, so Rx call adapter factories added for RxService
     * interfaces accumulate across calls.
     */
    private final Retrofit.Builder retrofitBuilder;

    private static NoSSLv3SocketFactory mNoSSLv3SocketFactory = null;

    /**
     * Read only inside Builder.build, so a change affects only generators built afterwards.
     */
    private static boolean mIsDebug = false;

    /**
     * Used both as a query parameter name and as a header name by ClientIdInterceptor.
     */
    private static final String CLIENT_ID_HEADER_KEY = "client_id";

    /**
     * Token authenticator shared by all created services
     */
    private static TokenAuthenticator sGlobalAuthenticator;

    /**
     * Normally reached through Builder.build, which passes the fully configured Retrofit builder
     * and the already built client.
     */
    protected ServiceGenerator(Retrofit.Builder retrofitBuilder, OkHttpClient client) {
        this.retrofitBuilder = retrofitBuilder;
        this.client = client;
    }

    /**
     * Must be called before Builder.build for the logging interceptors to be added.
     */
    public static void setDebugMode(boolean isDebug){
        mIsDebug = isDebug;
    }

    /**
     * Creates a service with the default Gson converter and no client id, no authenticator and no
     * account-based interceptors.
     */
    @Deprecated
    public static <S> S createService(Class<S> serviceClass) throws NoServiceHostException, NoSuchAlgorithmException, KeyManagementException {
        return createService(null, serviceClass, null, null, null);
    }

    /**
     * Like the single-argument overload, but also tags every request with the given client id when
     * it is non-null.
     */
    @Deprecated
    public static <S> S createService(String clientId, Class<S> serviceClass) throws NoServiceHostException, NoSuchAlgorithmException, KeyManagementException {
        return createService(clientId, serviceClass, null, null, null);
    }

    @Deprecated
    public static <S> S createService(String clientId, Class<S> serviceClass, AccountManager accountManager, Account account, LocalBroadcastManager localBroadcastManager) throws NoServiceHostException, NoSuchAlgorithmException, KeyManagementException {
        return createService(clientId, serviceClass, accountManager, account, localBroadcastManager, null);
    }

    /**
     * Central overload that the other deprecated overloads delegate to, passing null for anything
     * they do not take.
     */
    @Deprecated
    public static <S> S createService(String clientId, Class<S> serviceClass, AccountManager accountManager, Account account, LocalBroadcastManager localBroadcastManager, Converter.Factory converterFactory) throws NoServiceHostException, NoSuchAlgorithmException, KeyManagementException {
        ServiceGenerator.Builder serviceGeneratorBuilder = new ServiceGenerator.Builder(new Retrofit.Builder(), new OkHttpClient.Builder());
        // A null converter falls back to defaultConverterFactory, so at least one converter is
        // always registered.
        serviceGeneratorBuilder.addConverterFactory(converterFactory == null ? defaultConverterFactory() : converterFactory);
        // Authentication is wired only when both the manager and the account are given;
        // localBroadcastManager may still be null.
        if (accountManager != null && account != null) {
            // The first call creates the shared authenticator. Later calls update that same
            // instance, and services created earlier hold this object too.
            if (sGlobalAuthenticator == null) {
                sGlobalAuthenticator = new TokenAuthenticator(accountManager, account, localBroadcastManager);
            } else {
                sGlobalAuthenticator.update(account, localBroadcastManager);
            }

            serviceGeneratorBuilder.setAuthenticator(sGlobalAuthenticator);
            // Guest accounts get the authenticator but no RefreshAccessTokenInterceptor. A missing
            // or unparsable account type counts as non-guest, so such accounts do get the
            // interceptor.
            if (!isAccountGuest(account, accountManager)) {
                serviceGeneratorBuilder.interceptors()
                        .add(new RefreshAccessTokenInterceptor(accountManager, account, sGlobalAuthenticator));
            }
        }

        // Added after the refresh interceptor, so in OkHttp's application chain it runs after that
        // interceptor for each request.
        if (clientId != null) {
            serviceGeneratorBuilder.interceptors().add(new ClientIdInterceptor(clientId));
        }

        serviceGeneratorBuilder.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        // A BuildException from build is rethrown as KeyManagementException, one of the checked
        // exceptions this method already declares.
        try {
            return serviceGeneratorBuilder.build().create(serviceClass);
        } catch (ServiceGenerator.BuildException e) {
            throw new KeyManagementException(e);
        }
    }

    /**
     * Adds a body-level logger as an application interceptor and Stetho as a network interceptor.
     * Because it appends to the lists, calling build twice on one Builder in debug mode adds both
     * a second time.
     */
    public static void enableLoggers(Builder serviceGeneratorBuilder){
        TransLoggingInterceptor logging = new TransLoggingInterceptor();
        logging.setLevel(TransLoggingInterceptor.Level.BODY);
        serviceGeneratorBuilder.interceptors().add(logging);
        serviceGeneratorBuilder.networkInterceptors().add(new StethoInterceptor());
    }

    public static boolean isDebug(){
        return mIsDebug;
    }

    public static boolean isSLLTurnOff(){
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || (Environment.getEnvironment("prod") != Environment.EnvironmentType.PROD));
    }

    /**
     * Integer.parseInt throws NumberFormatException on a null or non-numeric value; that is caught
     * and logged, and false is returned. For example, stored "10" gives true, while "3", a missing
     * value or "abc" gives false.
     */
    public static boolean  isAccountGuest(Account account, AccountManager accountManager) {
        boolean flag  = false;
        try {
            int type = Integer.parseInt(accountManager.getUserData(account, USERDATA_ACCOUNT_TYPE));
            if (type == GUEST_ACCOUNT_TYPE) {
                flag = true;
            }
        } catch (Exception e) {
            // Logs under the RefreshAccessTokenInterceptor tag, not this class's tag.
            Log.e(RefreshAccessTokenInterceptor.class.getSimpleName(), "isAccountGuest: ", e);
        }
        return flag;
    }

    public static void ignoreSSL(Builder serviceGeneratorBuilder) throws NoSuchAlgorithmException, KeyManagementException {
        // Create a trust manager that does not validate certificate chains
        final TrustManager[] trustAllCerts = new TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                    }

                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return new java.security.cert.X509Certificate[0];
                    }
                } };

        // Install the all-trusting trust manager
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustAllCerts, new SecureRandom());
        if (mNoSSLv3SocketFactory == null) {
            mNoSSLv3SocketFactory = new NoSSLv3SocketFactory(sslContext.getSocketFactory());
        }

        serviceGeneratorBuilder.setSslSocketFactory(mNoSSLv3SocketFactory);
        serviceGeneratorBuilder.setHostnameVerifier(new IgnoreSSLHostVerifier());
    }

    /**
     * Requires the interface to carry ApiHostUrl and throws NoServiceHostException otherwise. For
     * example, a DEV environment makes the base URL the annotation's dev() value.
     */
    public <T> T create(Class<T> service) throws NoServiceHostException {
        T retrofitService = null;
        ApiHostUrl apiHostUrlAnnotation = service.getAnnotation(ApiHostUrl.class);
        if (apiHostUrlAnnotation == null) {
            throw new NoServiceHostException("Define service host url in " + service.toString());
        }

        final String hostApiUrl;
        // Only the DEV, RC and PROD environment types are mapped; any other type reaches the
        // default branch and throws.
        switch (Environment.getEnvironment("prod")) {
            case DEV:
                hostApiUrl = apiHostUrlAnnotation.dev();
                break;
            case RC:
                hostApiUrl = apiHostUrlAnnotation.rc();
                break;
            case PROD:
                hostApiUrl = apiHostUrlAnnotation.prod();
                break;
            default:
                throw new NoServiceHostException("Invalid flavor provided");
        }

        if (hostApiUrl == null) {
            throw new NoServiceHostException("Cannot load service url");
        }

        // Interfaces marked RxService get the RxJava call adapter, so their methods can return Rx
        // types.
        if (service.isAnnotationPresent(RxService.class)) {
            retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        }
        // Replaces any base URL set by an earlier create call. Retrofit rejects a base URL whose
        // path does not end in a slash, throwing IllegalArgumentException.
        retrofitBuilder.baseUrl(hostApiUrl);
        retrofitService = retrofitBuilder.client(client).build().create(service);
        return retrofitService;
    }

    /**
     * Builds a fresh Gson on each call, parsing dates in the "yyyy-MM-dd HH:mm:ss" pattern and
     * routing RestResponse through RestResponseJsonParser.
     */
    public static Converter.Factory defaultConverterFactory() {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter(RestResponse.class, new RestResponseJsonParser<>())
                .create();
        return GsonConverterFactory.create(gson);
    }

    /**
     * Only collects settings. Nothing reaches the OkHttp or Retrofit builders until build copies
     * them over.
     */
    public static final class Builder {
        final List<Interceptor> interceptors = new ArrayList<>();
        final List<Interceptor> networkInterceptors = new ArrayList<>();
        final Retrofit.Builder retrofitBuilder;
        final OkHttpClient.Builder clientBuilder;
        /**
         * Retrofit tries converter factories in the order added, so the first registered factory
         * that handles a type wins.
         */
        List<Converter.Factory> converterFactories;
        CallAdapter.Factory callAdapterFactory;
        Authenticator authenticator;
        /**
         * Stays 0 unless set, and build applies it only when it is greater than zero, so the
         * OkHttp default otherwise remains.
         */
        long connectTimeout;
        TimeUnit connectTimeoutUnit;
        SSLSocketFactory sslSocketFactory;
        HostnameVerifier hostnameVerifier;

        public Builder(Retrofit.Builder retrofitBuilder, OkHttpClient.Builder clientBuilder) {
            this.retrofitBuilder = retrofitBuilder;
            this.clientBuilder = clientBuilder;
            this.converterFactories = new ArrayList<>();
        }

        /**
         * Returns the live list, so callers that add through it bypass the null check in
         * addInterceptor.
         */
        public List<Interceptor> interceptors() {
            return interceptors;
        }

        /**
         * A null interceptor is silently ignored.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptor != null) {
                interceptors.add(interceptor);
            }
            return this;
        }

        public List<Interceptor> networkInterceptors() {
            return networkInterceptors;
        }

        /**
         * Null is not filtered here. It is stored and only fails in build, because Retrofit
         * rejects null factories.
         */
        public Builder addConverterFactory(Converter.Factory converterFactory) {
            converterFactories.add(converterFactory);
            return this;
        }

        /**
         * Holds a single factory, so each call replaces the previous one. create may later add an
         * Rx adapter after it.
         */
        public Builder setCallAdapterFactory(CallAdapter.Factory callAdapterFactory) {
            this.callAdapterFactory = callAdapterFactory;
            return this;
        }

        /**
         * Same effect as the clientId argument of createService, but without a null check on
         * clientId.
         */
        public Builder setClientId(String clientId) {
            interceptors().add(new ClientIdInterceptor(clientId));
            return this;
        }

        public Builder setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public Builder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        /**
         * When timeout is above zero, timeUnit must be non-null, because build passes it to
         * OkHttp.
         */
        public Builder setConnectTimeout(long timeout, TimeUnit timeUnit) {
            this.connectTimeout = timeout;
            this.connectTimeoutUnit = timeUnit;
            return this;
        }

        public Builder setAuthenticator(Authenticator authenticator) {
            this.authenticator = authenticator;
            return this;
        }

        /**
         * Debug loggers are appended after any user interceptors, so they see requests already
         * changed by earlier interceptors, such as the added client_id parameter.
         */
        public ServiceGenerator build() throws BuildException {
            if(ServiceGenerator.isDebug()){
                ServiceGenerator.enableLoggers(this);
            }

            // When need to turn off ssl
            if (ServiceGenerator.isSLLTurnOff()) {
                try {
                    ServiceGenerator.ignoreSSL(this);
                } catch (Exception e) {
                    Log.e(ServiceGenerator.class.getName(), "build", e);
                    throw new BuildException(e);
                }
            }

            // OkHttp runs application interceptors in this list order, once per call.
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }

            for (Interceptor interceptor : networkInterceptors) {
                clientBuilder.networkInterceptors().add(interceptor);
            }

            // Null settings are skipped, leaving OkHttp's own defaults in place.
            if (authenticator != null) {
                clientBuilder.authenticator(authenticator);
            }
            if (connectTimeout > 0) {
                clientBuilder.connectTimeout(connectTimeout, connectTimeoutUnit);
            }
            if (sslSocketFactory != null) {
                clientBuilder.sslSocketFactory(sslSocketFactory);
            }
            if (hostnameVerifier != null) {
                clientBuilder.hostnameVerifier(hostnameVerifier);
            }
            if (converterFactories != null) {
                for (Converter.Factory factory : converterFactories) {
                    retrofitBuilder.addConverterFactory(factory);
                }
            }
            if (callAdapterFactory != null) {
                retrofitBuilder.addCallAdapterFactory(callAdapterFactory);
            }

            // Returns the Retrofit builder unbuilt because each service needs its own base URL.
            return new ServiceGenerator(retrofitBuilder, clientBuilder.build());
        }

    }
    public static class BuildException extends Exception {
        public BuildException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Adds the client id to every request twice: as a client_id query parameter and as a client_id
     * header. For example, "/items?page=2" with id "abc" becomes "/items?page=2&client_id=abc"
     * plus the header "client_id: abc".
     */
    public static class ClientIdInterceptor implements Interceptor {
        final String clientId;

        public ClientIdInterceptor(String clientId) {
            this.clientId = clientId;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            // addQueryParameter appends, so a URL that already has a client_id parameter ends up
            // with two. The header call, by contrast, replaces any existing value.
            HttpUrl httpUrl = original.url().newBuilder()
                    .addQueryParameter(CLIENT_ID_HEADER_KEY, clientId)
                    .build();

            Request.Builder requestBuilder = original.newBuilder()
                    .header(CLIENT_ID_HEADER_KEY, clientId)
                    .url(httpUrl)
                    .method(original.method(), original.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }

    public static class IgnoreSSLHostVerifier implements HostnameVerifier{

        public boolean verify(String hostname, SSLSession session) {
            return true;
        }

    }


}
