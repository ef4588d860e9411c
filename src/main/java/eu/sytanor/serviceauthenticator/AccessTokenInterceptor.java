/*
 * Attaches a bearer access token, read through IAccountHelper, to each outgoing OkHttp request. If
 * the stored token is past its expiry or empty, it is refreshed first with a blocking call. When
 * no usable token results, an invalid-refresh-token event is broadcast and the request is sent
 * unchanged.
 */
package eu.sytanor.serviceauthenticator;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import eu.sytanor.servicegenerator.ServiceGenerator;
import eu.sytanor.services.auth.objects.IUpdateAuthData;
import eu.sytanor.utils.RequestBroadcastReceiver;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AccessTokenInterceptor implements Interceptor {

    private final IAccountHelper accountHelper;

    public AccessTokenInterceptor(IAccountHelper manager) {
        this.accountHelper = manager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        IUpdateAuthData accessToken = accountHelper.getAccessTokenFromAccount();

        // Without a token object there is nothing to check or refresh. The request is logged to
        // Crashlytics and never sent.
        if (accessToken == null) {
            Crashlytics.log("For request: " + chain.request().toString());
            throw new IOException("Cannot get access token from AccountManager for account");
        }

        // Captured before any refresh so that a failure broadcast names the token that was
        // actually in use.
        String invalidToken = accessToken.getAccessToken();

        if (isTokenExpired(accessToken, System.currentTimeMillis()) || accessToken.getAccessToken() == null || accessToken.getAccessToken().length() == 0) {
            try {
                // The result is read back from this same accessToken object below, so the refresh
                // has to update it in place. An IOException from the refresh propagates out of
                // intercept.
                accountHelper.blockingRefreshAuthData(accessToken);
            } catch (AuthenticatorException | OperationCanceledException e) {
                Log.e(ServiceGenerator.class.getSimpleName(), "intercept: ", e);
                invalidateToken(invalidToken);
                return chain.proceed(original);
            }
        }

        Response response = null;

        // Even after a successful refresh the token can be null or empty; the request then goes
        // out without an added Authorization header.
        if (accessToken.getAccessToken() != null && accessToken.getAccessToken().length() > 0) {
            response = proceedWithNewToken(chain, original, accessToken);
        } else {
            invalidateToken(invalidToken);
            response = chain.proceed(original);
        }
        return response;
    }

    private boolean isTokenExpired(IUpdateAuthData authData, long actualTime) {
        // The comparison is strict: with an expiry of 5000 ms, a current time of 5000 still counts
        // as valid and 5001 counts as expired.
        return actualTime > authData.getExpiredTimestamp();
    }

    private Response proceedWithNewToken(Chain chain, Request original, IUpdateAuthData authData) throws IOException {
        Request.Builder requestBuilder = original.newBuilder()
                .header("Authorization", "Bearer " + authData.getAccessToken())
                .method(original.method(), original.body());

        Log.d(ServiceGenerator.class.getSimpleName(), "UsedToken: set");
        Request request = requestBuilder.build();
        return chain.proceed(request);
    }

    private void invalidateToken(String refreshToken) {
        // A null token is reported as an empty string.
        TokenAuthenticator.EventInvalidRefreshToken data =
                new TokenAuthenticator.EventInvalidRefreshToken(RequestBroadcastReceiver.Type.INVALID_REFRESH_TOKEN_TYPE, refreshToken != null ? refreshToken : "");
        accountHelper.broadcastInvalidRefreshTokenAction(data);
    }


}
