/*
 * Reads and refreshes OAuth data kept in the Android AccountManager for the current account, and
 * exposes that account's trans id. Each account lookup goes through
 * AuthConstants.getCurrentAccount, which also removes surplus accounts, so even reads can change
 * account state. The access token sits in the AccountManager token cache, while the refresh token
 * and expiry are stored as user-data strings. When the reactive trans id lookup fails, the failure
 * is also announced on a separate String stream.
 */
package eu.fensatia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import eu.sytanor.serviceauthenticator.IAccountHelper;
import eu.sytanor.serviceauthenticator.TokenAuthenticator;
import eu.sytanor.services.auth.objects.AccessToken;
import eu.sytanor.services.auth.objects.IUpdateAuthData;
import eu.sytanor.utils.RequestBroadcastReceiver;
import eu.fensatia.interfaces.IUserDataHelper;
import eu.dorrario.Log.TransLogger;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import static eu.fensatia.AuthConstants.ACCOUNT_TYPE;
import static eu.fensatia.AuthConstants.AUTH_TOKEN_TYPE;
import static eu.fensatia.AuthConstants.USERDATA_EXPIRATION_TIME;
import static eu.fensatia.AuthConstants.USERDATA_REFRESH_TOKEN;

public final class AccountHelper implements IAccountHelper, IUserDataHelper {

    private final AccountManager accountManager;
    /**
     * Being a PublishSubject, it delivers to a listener only the messages emitted after that
     * listener subscribes.
     */
    private final PublishSubject<String> accountDataObserver = PublishSubject.create();

    public AccountHelper(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public String getCurrentTransId(Account account) {
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        final String ret = accountManager.getUserData(account, AuthConstants.USERDATA_TRANSID);
        // A missing or empty stored trans id falls back to the account name.
        if (ret == null || ret.length() == 0) {
            return account.name;
        }
        return ret;
    }

    @Override
    public IUpdateAuthData getAccessTokenFromAccount() {
        try {
            final Account account = getCurrentAccount();
            // peekAuthToken returns only the cached token, possibly null, without calling the
            // authenticator.
            String accessToken = accountManager.peekAuthToken(account, AUTH_TOKEN_TYPE);
            final String refreshToken = accountManager.getUserData(account, USERDATA_REFRESH_TOKEN);
            int intExpirationDate = 0;
            // A missing or non-numeric expiry throws here and leaves the expiry at 0 rather than
            // failing the whole read.
            try {
                intExpirationDate = Integer.valueOf(accountManager.getUserData(account, USERDATA_EXPIRATION_TIME));
            } catch (Exception ignored) {
                TransLogger.getLogger().e("getAccessTokenFromAccount: expiredIn a number");
            }
            return new AccessToken(accessToken, intExpirationDate, refreshToken, AUTH_TOKEN_TYPE);
        } catch (Exception ignored) {
            TransLogger.getLogger().e(ignored);
        }
        return null;
    }

    @Override
    public Account getCurrentAccount() {
        return AuthConstants.getCurrentAccount(accountManager);
    }

    @Override
    public void blockingRefreshAuthData(IUpdateAuthData authData) throws AuthenticatorException, OperationCanceledException, IOException {
        final Account account = getCurrentAccount();
        final String refreshToken;
        int intExpirationDate = 0;
        // With no current account AccountManager throws IllegalArgumentException, which is turned
        // into one of the declared exceptions.
        try {
            refreshToken = accountManager.getUserData(account, USERDATA_REFRESH_TOKEN);
        } catch (IllegalArgumentException e) {
            throw new OperationCanceledException(e);
        }
        try {
            intExpirationDate = Integer.valueOf(accountManager.getUserData(account, USERDATA_EXPIRATION_TIME));
        } catch (Exception ignored) {
            TransLogger.getLogger().d("getAccessTokenFromAccount: expiredIn a number");
        }
        // Blocks until the authenticator supplies a token, so it must run off the main thread.
        // With true, AccountManager posts a notification and returns null instead of waiting for
        // the user when authentication fails.
        final String accessToken = accountManager.blockingGetAuthToken(account, AUTH_TOKEN_TYPE, true);
        // The caller's object is updated in place, and the refresh token and expiry written here
        // are the values read before the blocking call.
        authData.setAccessToken(accessToken);
        authData.setExpiredIn(intExpirationDate);
        authData.setRefreshToken(refreshToken);
    }

    @Override
    public void invalidateAuthToken(String recentlyRefreshedToken) {
        // Drops the token from AccountManager's cache so the next blockingGetAuthToken asks the
        // authenticator for a new one.
        accountManager.invalidateAuthToken(ACCOUNT_TYPE, recentlyRefreshedToken);
    }

    @Override
    public void broadcastInvalidRefreshTokenAction(TokenAuthenticator.EventInvalidRefreshToken message) {
        // A sticky post stays held by EventBus, so subscribers that register later still receive
        // this event.
        EventBus.getDefault().postSticky(new TokenAuthenticator.EventInvalidRefreshToken(RequestBroadcastReceiver.Type.INVALID_REFRESH_TOKEN_TYPE));
    }

    @Override
    public Observable<String> getCurrentUserTransIdObservable() {
        // The account lookup runs inside flatMap, so it happens on each subscription rather than
        // when this method is called.
        return Observable.just(accountManager).flatMap(new Func1<AccountManager, Observable<String>>() {
            @Override
            public Observable<String> call(final AccountManager accountManager) {
                return Observable.just(AuthConstants.getCurrentAccount(accountManager)).map(new Func1<Account, String>() {
                    @Override
                    public String call(Account account) {
                        String ret = accountManager.getUserData(account, AuthConstants.USERDATA_TRANSID);
                        if (ret == null || ret.length() == 0)
                            ret = account.name;
                        if (ret != null) {
                            return ret;
                        } else {
                            throw Exceptions.propagate(new NullPointerException("TransId is null"));
                        }
                    }
                });
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The error still reaches the subscriber; this only announces it to
                // accountDataObservable listeners.
                accountDataObserver.onNext("TransId is null");
            }
        });
    }

    @Override
    public Observable<String> accountDataObservable() {
        // Exposes the subject read-only, so callers cannot push messages into it.
        return accountDataObserver.asObservable();
    }
}
