/*
 * Answers HTTP 401 responses for OkHttp by refreshing the access token through IAccountHelper and
 * retrying the request with the new bearer header. State is guarded by the instance lock, so
 * concurrent 401s carrying the same stale token cause a single refresh, and later callers reuse
 * the stored result. Returning null tells OkHttp to stop retrying. That happens when the request
 * had no Authorization header or the refresh failed; a failed refresh also broadcasts an
 * invalid-refresh-token event.
 */
package eu.sytanor.serviceauthenticator;

import android.accounts.OperationCanceledException;
import android.util.Log;

import eu.sytanor.services.auth.objects.IUpdateAuthData;
import eu.sytanor.utils.RequestBroadcastReceiver;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class OAuthAuthenticator implements Authenticator {

    private static final String TOKEN_PREFIX = "Bearer ";
    private static final String AUTHORIZATION_HEADER_KEY = "Authorization";


    /**
     * The last rejected token a refresh was started for. A 401 carrying this same token skips the
     * refresh and reuses mNewToken.
     */
    private String mRecentlyRefreshedToken = "";
    /**
     * The access token produced by the latest refresh, shared with every request that failed on
     * the same old token.
     */
    private String mNewToken = null;

    private final IAccountHelper accountHelper;

    public OAuthAuthenticator(IAccountHelper helper) {
        this.accountHelper = helper;
    }


    @Override
    public Request authenticate(Route route, Response rsp) throws IOException {
        String token = parseTokenFromHeader(rsp.request().header(AUTHORIZATION_HEADER_KEY));
        if (token == null) return null;
        synchronized (this) {
            // If the refreshed token itself is rejected, it is dropped. When no new refresh runs,
            // the null check below then ends retrying instead of looping.
            if (mNewToken != null && token.equals(mNewToken)) {
                mNewToken = null;
            }
            try {
                if (!mRecentlyRefreshedToken.equals(token)) {
                    mRecentlyRefreshedToken = token;
                    accountHelper.invalidateAuthToken(mRecentlyRefreshedToken);
                    IUpdateAuthData authData = accountHelper.getAccessTokenFromAccount();
                    accountHelper.blockingRefreshAuthData(authData);
                    // Read back from the object passed to the refresh, which is expected to have
                    // been updated in place.
                    mNewToken = authData.getAccessToken();
                }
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
                // Any other failure, including a null token, is logged and broadcast, and the
                // method returns null.
                Log.i(getClass().getSimpleName(), "authenticate: " + e.getMessage());
                TokenAuthenticator.EventInvalidRefreshToken data =
                        new TokenAuthenticator.EventInvalidRefreshToken(RequestBroadcastReceiver.Type.INVALID_REFRESH_TOKEN_TYPE, mRecentlyRefreshedToken);
                accountHelper.broadcastInvalidRefreshTokenAction(data);
            }
        }
        return null;
    }

    private String parseTokenFromHeader(String tokenHeader) {
        // Strips every occurrence of "Bearer ", so "Bearer abc" becomes "abc". A missing header
        // gives null, which means no retry.
        return (tokenHeader == null ? null : tokenHeader.replace(TOKEN_PREFIX, ""));
    }
}
