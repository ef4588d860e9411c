/*
 * Manages the OAuth access token kept in Android's AccountManager for one account. The static
 * reader builds an AccessToken from the cached auth token plus the refresh token and expiry stored
 * as user data. refreshToken fetches a new auth token with a blocking AccountManager call. As an
 * OkHttp Authenticator, it answers 401 responses by invalidating the rejected token, refreshing
 * once per stale token under the instance lock, and retrying with the new bearer header. Failures
 * are announced as a sticky EventBus event and, when a LocalBroadcastManager is set, also as a
 * local broadcast intent.
 */
package eu.sytanor.serviceauthenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import eu.sytanor.services.auth.objects.AccessToken;
import eu.sytanor.utils.RequestBroadcastReceiver;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.greenrobot.eventbus.EventBus;

public class TokenAuthenticator implements Authenticator {

    private static final String TOKEN_PREFIX = "Bearer ";
    private static final String AUTHORIZATION_HEADER_KEY = "Authorization";
    /**
     * User-data key for the expiry, parsed as an integer; a missing or non-numeric value gives 0.
     */
    public static final String USERDATA_EXPIRATION_TIME = "expiration_time";
    public static final String USERDATA_REFRESH_TOKEN = "REFRESH_TOKEN";
    /**
     * Passed as the account type when a rejected auth token is removed from AccountManager's
     * cache.
     */
    private static final String ACCOUNT_TYPE = "eu.trans";
    public static final String AUTH_TOKEN_TYPE = "Bearer";

    /**
     * The last rejected token a refresh was started for. It lets concurrent 401s with the same
     * stale token share one refresh.
     */
    private String mRecentlyRefreshedToken = "";
    /**
     * The token from the latest refresh, reused by requests that failed on the same old token.
     */
    private String mNewToken = null;

    private Account mAccount;
    private final AccountManager mAccountManager;
    private LocalBroadcastManager mBroadcastManager;

    public TokenAuthenticator(AccountManager manager, Account acc, LocalBroadcastManager broadcastManager) {
        mAccountManager = manager;
        mAccount = acc;
        mBroadcastManager = broadcastManager;
    }

    /**
     * Returns the AccessToken stored in the account.
     * If there was a refresh_token saved this would also be returned.
     * Returns null if reading the account fails.
     */
    public static AccessToken getAccessTokenFromAccount(AccountManager am, Account acc) {
        AccessToken ret = null;
        try {
            String tokenType = TokenAuthenticator.AUTH_TOKEN_TYPE;
            // Gets the authtoken from the AccountManager.
            String accessToken = am.peekAuthToken(acc, tokenType);

            String refreshToken = am.getUserData(acc, TokenAuthenticator.USERDATA_REFRESH_TOKEN);
            int expiredIn = 0;
            try {
                // Integer.valueOf throws for a null or non-numeric value. expiredIn then stays 0,
                // and the token is still returned.
                expiredIn = Integer.valueOf(am.getUserData(acc, TokenAuthenticator.USERDATA_EXPIRATION_TIME));
            } catch (Exception e) {
                Log.i(TokenAuthenticator.class.getSimpleName(), "getAccessTokenFromAccount: expiredIn a number");
            }

            // peekAuthToken reads only the cache, so the access token here may be null when none
            // is stored or it was invalidated.
            ret = new AccessToken(accessToken, expiredIn, refreshToken, tokenType);
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure while reading the account ends here with null.
            return ret;
        }
        return ret;
    }


    @Override
    public Request authenticate(Route route, Response rsp) throws IOException {
        String token = parseTokenFromHeader(rsp.request().header(AUTHORIZATION_HEADER_KEY));
        if (token == null) return null;
        synchronized (this) {
            if (mNewToken != null && token.equals(mNewToken)) {
                mNewToken = null;
            }
            try {
                if (!mRecentlyRefreshedToken.equals(token)) {
                    mRecentlyRefreshedToken = token;
                    // Removing the rejected token from the cache makes the blocking get in
                    // refreshToken ask the account authenticator for a new token instead of
                    // returning the same one.
                    mAccountManager.invalidateAuthToken(ACCOUNT_TYPE, mRecentlyRefreshedToken);
                    // This call blocks while holding the lock, so other 401 handlers wait for its
                    // result.
                    mNewToken = refreshToken(mAccount).getAccessToken();
                }
                // Null here means either the refresh produced no token, or no refresh ran and the
                // stored result was missing or was the failing token itself. Either way the
                // request ends in the broadcast rather than in repeated retries.
                if (mNewToken == null) throw new OperationCanceledException("Invalid refresh token");
                Request.Builder b = rsp.request().newBuilder();
                b.removeHeader(AUTHORIZATION_HEADER_KEY);
                b.addHeader(AUTHORIZATION_HEADER_KEY, TOKEN_PREFIX + mNewToken);
                return b.build();
            } catch (IOException e) {
                // A network failure says nothing about the refresh token, so a later 401 may retry.
                mRecentlyRefreshedToken = "";
                throw e;
            } catch (Exception e) {
                Log.i(getClass().getSimpleName(), "authenticate: " + e.getMessage());
                // Reports the token from the failing request; null is then returned.
                invalidRefreshTokenAction(mRecentlyRefreshedToken);
            }
        }
        return null;
    }

    private String parseTokenFromHeader(String tokenHeader) {
        // Removes every "Bearer " occurrence, so "Bearer abc" becomes "abc". A missing header
        // gives null, which means no retry.
        return (tokenHeader == null ? null : tokenHeader.replace(TOKEN_PREFIX, ""));
    }

    public AccessToken refreshToken(Account account) throws AuthenticatorException, OperationCanceledException, IOException {
        // Read before the blocking call, so the returned object carries the refresh token and
        // expiry stored at that moment.
        String rfToken = mAccountManager.getUserData(account, USERDATA_REFRESH_TOKEN);
        int expiredIn = 0;
        try {
            expiredIn = Integer.valueOf(mAccountManager.getUserData(account, USERDATA_EXPIRATION_TIME));
        } catch (Exception e) {
            Log.i(TokenAuthenticator.class.getSimpleName(), "getAccessTokenFromAccount: expiredIn a number");
        }
        // With notifyAuthFailure set to true, a token that needs user input yields null plus a
        // notification rather than an exception. authenticate and RefreshAccessTokenInterceptor
        // treat that null as an unusable token.
        String accessToken = mAccountManager.blockingGetAuthToken(account, AUTH_TOKEN_TYPE, true);
        return new AccessToken(accessToken, expiredIn, rfToken, AUTH_TOKEN_TYPE);
    }

    protected void invalidRefreshTokenAction(String token) {
        // The event is sticky, so a subscriber that registers later still receives the latest one.
        // Its token is always empty; only the intent carries the token.
        EventBus.getDefault().postSticky(new EventInvalidRefreshToken(RequestBroadcastReceiver.Type.INVALID_REFRESH_TOKEN_TYPE));

        if (mBroadcastManager != null) {
            // Without a broadcast manager, only the EventBus event is sent.
            Intent intent = new Intent("eu.sytanor.utils.RequestBroadcastReceiver");
            intent.putExtra("token", token);
            intent.putExtra("type", RequestBroadcastReceiver.Type.INVALID_REFRESH_TOKEN_TYPE);
            mBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Switches to a different account and its broadcast manager and returns true. For an equal
     * account nothing changes, including the broadcast manager, and false is returned.
     */
    public boolean update(Account account, LocalBroadcastManager broadcastManager) {
        if (!account.equals(mAccount)) {
            this.mAccount = account;
            this.mBroadcastManager = broadcastManager;
            return true;
        }
        return false;
    }


    /**
     * An immutable notice of a failed refresh token, stamped with its construction time in epoch
     * milliseconds. The one-argument form carries an empty token.
     */
    public static final class EventInvalidRefreshToken {
        public final long time;
        public final String token;
        public final RequestBroadcastReceiver.Type tokenType;

        public EventInvalidRefreshToken(RequestBroadcastReceiver.Type tokenType) {
            this(tokenType, "");
        }

        public EventInvalidRefreshToken(RequestBroadcastReceiver.Type tokenType, String token) {
            super();
            this.token = token;
            this.tokenType = tokenType;
            time = System.currentTimeMillis();
        }

    }
}
