/*
 * Before each request, reads the access token for one fixed account through TokenAuthenticator's
 * static reader. If the token is expired or empty, it is refreshed through TokenAuthenticator, and
 * the request is sent with a bearer Authorization header. When no usable token can be obtained,
 * TokenAuthenticator's invalid-refresh-token notification is triggered and the original request is
 * sent without the added header.
 */
package eu.sytanor.serviceauthenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import eu.sytanor.servicegenerator.ServiceGenerator;
import eu.sytanor.services.auth.objects.AccessToken;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RefreshAccessTokenInterceptor implements Interceptor {

    protected final AccountManager accountManager;
    protected final Account account;
    protected final TokenAuthenticator tokenAuthenticator;

    public RefreshAccessTokenInterceptor(AccountManager accountManager,
                                         Account account, TokenAuthenticator tokenAuthenticator) {
        this.accountManager = accountManager;
        this.account = account;
        this.tokenAuthenticator = tokenAuthenticator;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        AccessToken accessToken = TokenAuthenticator.getAccessTokenFromAccount(accountManager, account);

        // The reader returns null only when reading the account fails. The request is then
        // abandoned with an IOException, after the account and request are logged.
        if (accessToken == null) {
            Crashlytics.log(this.account.toString() + " For request: " + chain.request().toString());
            throw new IOException("Cannot get access token from AccountManager for " + this.account.toString() + " account");
        }

        // Kept before the refresh so that failure reports name the token that was in use.
        String invalidToken = accessToken.getAccessToken();

        Timestamp curMills = getCurrentTimestamp();
        if (isTokenExpired(accessToken, curMills) || accessToken.getAccessToken() == null || accessToken.getAccessToken().length() == 0) {
            try {
                // Replaces the local object with a freshly built one. An IOException propagates;
                // authenticator or cancellation errors lead to the failure notification and to
                // sending the request unchanged.
                accessToken = tokenAuthenticator.refreshToken(account);
            } catch (AuthenticatorException | OperationCanceledException e) {
                Log.e(ServiceGenerator.class.getSimpleName(), "intercept: ", e);
                invalidateToken(invalidToken);
                return chain.proceed(original);
            }
        }

        Response response;

        // A refreshed token can still be null, for example when the account authenticator needs
        // user input.
        if (accessToken.getAccessToken() != null && accessToken.getAccessToken().length() > 0) {
            response = proceedWithNewToken(chain, original, accessToken);
        } else {
            invalidateToken(invalidToken);
            response = chain.proceed(original);
        }

        return response;
    }

    private boolean isTokenExpired(AccessToken accessToken, Timestamp curMills) {
        // Timestamp.after is strict, so a token whose expiry equals the current instant is still
        // used.
        return curMills.after(accessToken.getExpiredTime());
    }

    private Response proceedWithNewToken(Chain chain, Request original, AccessToken accessToken) throws IOException {
        Request.Builder requestBuilder = original.newBuilder()
                .header("Authorization", "Bearer " + accessToken.getAccessToken())
                .method(original.method(), original.body());

        Log.d(ServiceGenerator.class.getSimpleName(), "UsedToken: set");
        Request request = requestBuilder.build();
        return chain.proceed(request);
    }

    private void invalidateToken(String invalidToken) {
        // A null token is reported as an empty string.
        if (invalidToken != null) {
            tokenAuthenticator.invalidRefreshTokenAction(invalidToken);
        } else {
            tokenAuthenticator.invalidRefreshTokenAction("");
        }
    }

    /**
     * Because this method is protected, a subclass can override what counts as the current time
     * used for the expiry check.
     */
    protected Timestamp getCurrentTimestamp() {
        return new Timestamp((new Date()).getTime());
    }
}
