package eu.fensatia.utils;

import android.accounts.Account;
import android.accounts.AccountManager;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.auth.objects.AccessToken;
import eu.sytanor.services.auth.objects.LoginData;

import rx.Observable;

/**
 * Login and token requests to the auth service.
 */
public interface IAuthorizationRequest {
    Observable<RestResponse<LoginData>> logInRequest(String login, String password);

    /**
     * Refreshes the token with the account's REFRESH_TOKEN and stores the new refresh token and
     * expiration time on the account. Emits on the subscribing thread.
     */
    Observable<AccessToken> getTokenByRefreshAndUpdateAccount(Account authAccount, AccountManager am);

    /**
     * Logs in with loginName and the account's password and stores the new refresh token and
     * expiration time on the account. Emits on the subscribing thread.
     */
    Observable<LoginData> logInRequestAndUpdateAccount(AccountManager am, Account account, String loginName);
}
