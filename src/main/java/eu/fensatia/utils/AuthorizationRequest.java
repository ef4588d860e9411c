package eu.fensatia.utils;

import android.accounts.Account;
import android.accounts.AccountManager;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.auth.RxAuthService;
import eu.sytanor.services.auth.objects.AccessToken;
import eu.sytanor.services.auth.objects.IAuthData;
import eu.sytanor.services.auth.objects.LoginBody;
import eu.sytanor.services.auth.objects.LoginData;
import eu.sytanor.utils.InvalidResponseException;
import eu.fensatia.AuthConstants;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.exceptions.Exceptions;

/**
 * {@link IAuthorizationRequest} over RxAuthService (OAuth password grant). The account-updating
 * requests run the call when subscribed and emit on the subscribing thread, outside the call
 * adapter, so an error thrown by the subscriber reaches the caller of subscribe().
 */
public class AuthorizationRequest implements IAuthorizationRequest {
    static final int APP_AUTORIZATION_TYPE = 1;

    private final RxAuthService mAuthService;

    public AuthorizationRequest(RxAuthService authService) {
        mAuthService = authService;
    }

    @Override
    public Observable<RestResponse<LoginData>> logInRequest(String login, String password) {
        return mAuthService.loginByPassword(new LoginBody(login, AuthConstants.OAUTH_GRANT_TYPE, password), APP_AUTORIZATION_TYPE);
    }

    @Override
    public Observable<AccessToken> getTokenByRefreshAndUpdateAccount(final Account authAccount, final AccountManager am) {
        return Observable.fromCallable(new Callable<AccessToken>() {
            @Override
            public AccessToken call() {
                String refreshToken = am.getUserData(authAccount, AuthConstants.USERDATA_REFRESH_TOKEN);
                RestResponse<AccessToken> response = mAuthService.refreshToken(refreshToken, APP_AUTORIZATION_TYPE).toBlocking().single();
                return updateAccount(am, authAccount, response);
            }
        });
    }

    @Override
    public Observable<LoginData> logInRequestAndUpdateAccount(final AccountManager am, final Account account, final String loginName) {
        return Observable.fromCallable(new Callable<LoginData>() {
            @Override
            public LoginData call() {
                RestResponse<LoginData> response = logInRequest(loginName, am.getPassword(account)).toBlocking().single();
                return updateAccount(am, account, response);
            }
        });
    }

    private static <T extends IAuthData> T updateAccount(AccountManager am, Account account, RestResponse<T> response) {
        if (!response.isSuccess() || response.getData() == null) {
            throw Exceptions.propagate(new InvalidResponseException(response.getCode()));
        }
        T authData = response.getData();
        am.setUserData(account, AuthConstants.USERDATA_REFRESH_TOKEN, authData.getRefreshToken());
        am.setUserData(account, AuthConstants.USERDATA_EXPIRATION_TIME, String.valueOf(authData.getExpiredIn()));
        return authData;
    }
}
