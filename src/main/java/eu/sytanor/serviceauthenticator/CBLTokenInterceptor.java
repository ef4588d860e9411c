/*
 * Adds an Authorization header made of "Bearer " plus a settable token to every intercepted
 * request, replacing any existing header of that name.
 */
package eu.sytanor.serviceauthenticator;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CBLTokenInterceptor implements Interceptor{

    public static final String AUTH_TOKEN_TYPE = "Bearer ";
    private static final String AUTHORIZATION_HEADER_KEY = "Authorization";

    /**
     * Starts empty, so until setToken is called the header value is just "Bearer ".
     */
    private String mToken = "";

    /**
     * Sets new token for interceptor.
     * @param token new token
     */
    public void setToken(String token){
        this.mToken = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request.Builder requestBuilder = chain.request().newBuilder()
                .header(AUTHORIZATION_HEADER_KEY, AUTH_TOKEN_TYPE + mToken)
                .method(chain.request().method(), chain.request().body());

        Log.d(CBLTokenInterceptor.class.getSimpleName(), "UsedToken: set");
        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
