/*
 * Account operations that AccessTokenInterceptor and OAuthAuthenticator depend on: reading the
 * current token data, refreshing it with a blocking call, invalidating a cached token and
 * broadcasting that a refresh token failed.
 */
package eu.sytanor.serviceauthenticator;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import eu.sytanor.services.auth.objects.IUpdateAuthData;

import java.io.IOException;

public interface IAccountHelper {


    Account getCurrentAccount();


    IUpdateAuthData getAccessTokenFromAccount();

    void blockingRefreshAuthData(IUpdateAuthData oldToken) throws AuthenticatorException, OperationCanceledException, IOException;

    void invalidateAuthToken(String token);

    void broadcastInvalidRefreshTokenAction(TokenAuthenticator.EventInvalidRefreshToken data);
}
