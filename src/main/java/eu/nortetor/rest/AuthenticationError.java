/*
 * Handles authentication failures of Volley requests. OnAuthenticationError reads
 * result.data.error from the error body and picks an action: "invalid_request" cancels the user's
 * tagged requests and broadcasts type 1; "invalid_refresh_token", or any 401 response, cancels
 * them and broadcasts type 2; "invalid_token" or "token_expired" asks the subclass's execute for a
 * fresh token. setRequest must be called before an error is handled, because the logging and retry
 * paths read mRequest. The subclasses differ in how they get the new token: an asynchronous
 * AccountManager callback that re-queues the request, a blocking call that stores the data on the
 * current user, or a blocking call off the main thread that resets the request headers and runs a
 * refresh command.
 */
package eu.nortetor.rest;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import eu.fensatia.AuthConstants;
import eu.jalrefen.library.interfaces.ICommand;
import eu.jalrefen.library.interfaces.ITransRequest;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransBaseRequest.RequestType;
import eu.jalrefen.rest.TransBaseRequest.TransRequestAuthentication;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.User;
import eu.nortetor.library.AuthData;
import eu.nortetor.server.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AuthenticationError implements TransRequestAuthentication {

    /**
     * The request whose failure is being handled, set through setRequest.
     */
    protected Request<?> mRequest;

    protected AuthData mAuthData;

    public AuthenticationError(AuthData authdata) {
        mAuthData = authdata;
    }

    @Override
    public void setRequest(Request<?> request) {
        mRequest = request;
    }

    /**
     * Returns null unless the error is an AuthFailureError that carries a response; the body is
     * decoded with the charset named in its headers, and a body such as
     * {"result":{"data":{"error":"invalid_token"}}} yields the inner "result" object.
     */
    protected JSONObject parseError(VolleyError error) {
        JSONObject result = null;
        if (error instanceof AuthFailureError && error.networkResponse != null) {
            try {
                String responseAuthericateData = new String(error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers));
                JSONObject dataFromRequestAsJSON = new JSONObject(responseAuthericateData);
                result = dataFromRequestAsJSON.optJSONObject("result");
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Cancelling by the user-id tag stops that user's other queued requests before local receivers
     * are told, with type 1, that the request was invalid.
     */
    protected void invalidRequestAction(String idUser) {
        if (idUser != null) {
            RestRequest.getInstance().cancelRequestsByTag(idUser);
        }
        Intent intent = new Intent("eu.jalrefen.RequestBroadcastReceiver");
        intent.putExtra("type", 1);
        LocalBroadcastManager.getInstance(RestRequest.getInstance().getContext())
                .sendBroadcast(intent);
    }

    /**
     * The idUser and type 2 extras are added only when mAuthData is set; without it the broadcast
     * has neither extra.
     */
    protected void invalidRefreshTokenAction(String idUser) {
        if (idUser != null) {
            RestRequest.getInstance().cancelRequestsByTag(idUser);
        }
        Intent intent = new Intent("eu.jalrefen.RequestBroadcastReceiver");

        if (mAuthData != null) {
            intent.putExtra("idUser", mAuthData.accountName);
            intent.putExtra("type", 2);
        }

        LocalBroadcastManager.getInstance(RestRequest.getInstance().getContext())
                .sendBroadcast(intent);
        Log.e("Td2", "invalidRefreshTokenAction");
    }

    @Override
    public boolean OnAuthenticationError(VolleyError error, String idUser) {
        JSONObject result = parseError(error);
        try {
            if (result != null) {
                boolean needRedirect = false;
                // Any 401 status forces the refresh-token path below, whatever the error string
                // is.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    needRedirect = true;
                }
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    // getString throws when "error" is missing; the JSONException is caught below
                    // and the method returns false.
                    String errorType = data.getString("error");
                    if (errorType.equalsIgnoreCase("invalid_request")) {
                        invalidRequestAction(idUser);
                    } else if (errorType.equalsIgnoreCase("invalid_refresh_token") || needRedirect) {

                        try {
                            Log.e("trans-authenticator", "Invalid refresh token for URL : " + mRequest.getUrl());
                            Log.e("trans-authenticator", "Account : " + (mAuthData != null ? mAuthData.accountName : null));
                            // Only header names are logged, values may hold tokens
                            Log.e("trans-authenticator", "Headers : " + mRequest.getHeaders().keySet().toString());
                        } catch (AuthFailureError error1) {
                            error1.printStackTrace();
                        }

                        invalidRefreshTokenAction(idUser);
                    } else if (errorType.equalsIgnoreCase("invalid_token") || errorType.equalsIgnoreCase("token_expired")) {

                        // A request whose type is already INVALID_TOKEN gets no further refresh
                        // attempt, and false is returned.
                        if (((ITransRequest) mRequest).getType() == RequestType.INVALID_TOKEN)
                            return false;

                        // The caller receives whatever the subclass's execute reports.
                        return execute(RequestType.INVALID_TOKEN);
                    }
                    // An error string other than the handled ones returns false.
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Subclasses fetch a new token here and report with the return value whether it worked.
     */
    protected abstract boolean execute(RequestType requestType);

    /**
     * Refreshes the token asynchronously and puts the original request back on the queue once the
     * new token arrives.
     */
    public static class AuthenticationErrorAsync extends AuthenticationError {

        private AccountManager mAccountManager;

        public AuthenticationErrorAsync(AccountManager accountManager) {
            super(null);
            // The AuthData read from the AccountManager replaces the null given to the parent
            // constructor.
            mAuthData = new AuthData(accountManager);
            mAccountManager = accountManager;
        }

        @Override
        protected boolean execute(RequestType requestType) {
            boolean success = true;

            // Only the first account of this type is used.
            Account[] accounts = mAccountManager.getAccountsByType("eu.trans.old");
            if (accounts.length == 0) {
                Log.d("AuthenticationErrorAsynch", "Account is null");
                success = false;
            } else {
                Account account = accounts[0];
                String authToken = mAccountManager.peekAuthToken(account, "Bearer");
                // Invalidating the cached token makes getAuthToken fetch a new one instead of
                // returning the old one.
                mAccountManager.invalidateAuthToken("eu.trans.old", authToken);
                AccountManagerCallback<Bundle> accountManagerCallback = new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            // If getting the result or setting the headers throws, the exception
                            // is printed and the request is not re-queued.
                            Bundle newBundle = future.getResult();
                            String token = newBundle.getString(AccountManager.KEY_AUTHTOKEN);
                            String tokenType = "Bearer";
                            Map<String, String> data = new HashMap<String, String>();
                            data.put("Authorization", RestHelper.prepareAuthenticationHeaders(tokenType, token));
                            ((ITransRequest) mRequest).setAuthenticationHeaders(data);
                            RestRequest.getInstance().addRequest(mRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // With a null handler, AccountManager delivers the callback on the main thread.
                mAccountManager.getAuthToken(account, "Bearer", null, true,
                        accountManagerCallback, null);
            }
            // true only means the refresh was started; requestType is not consulted on this path.
            return success;
        }
    }

    /**
     * Refreshes the token with a blocking AccountManager call and stores the new authorization
     * data on the current user and in the database.
     */
    public static class AuthAccountManagerError extends AuthenticationError {

        Context mCtx;

        public AuthAccountManagerError(Context ctx, AuthData authData) {
            super(authData);
            mCtx = ctx;
        }

        @Override
        protected boolean execute(RequestType requestType) {
            boolean success = true;

            switch (requestType) {
                case INVALID_TOKEN:
                case REFRESH_TOKEN:
                    AccountManager am = AccountManager.get(mCtx);
                    Account account = AuthConstants.getCurrentAccount(mCtx);
                    if (account != null) {
                        String token = am.peekAuthToken(account, "Bearer");
                        am.invalidateAuthToken("eu.trans.old", token);
                        try {
                            // blockingGetAuthToken must not run on the main thread; the new values
                            // are then read back into mAuthData from the account by setUserData.
                            token = am.blockingGetAuthToken(account, "Bearer", true);
                            mAuthData.setUserData(account, mCtx);
                            // The refresh counts as failed when there is no current user to store
                            // the data on, even though the token was renewed.
                            if (Constants.getInstance().getCurrnetUser() != null) {
                                Constants.getInstance().getCurrnetUser().setAuthData(mAuthData);
                                DatabaseManager.getInstance().getDBUsers().updateAuthorizationData(Constants.getInstance().getCurrnetUser());
                            } else {
                                success = false;
                            }
                        } catch (OperationCanceledException e) {
                            e.printStackTrace();
                            success = false;
                        } catch (IOException e) {
                            e.printStackTrace();
                            success = false;
                        } catch (AuthenticatorException e) {
                            e.printStackTrace();
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                    break;
                // Request types other than the two token cases are treated as failures.
                default:
                    success = false;
                    break;
            }
            return success;
        }
    }

    /**
     * A blocking refresh that runs only off the main thread: it fetches a new token, puts it into
     * the request's authentication headers, and runs the subclass's command to persist the tokens.
     */
    public static abstract class AuthenticationErrorSynch extends AuthenticationError {

        protected Context mCtx;

        private int recursion = 0;

        /**
         * Set to true by each successful refresh and read through success(); this class never sets
         * it back to false.
         */
        private boolean mSuccess = false;

        public AuthenticationErrorSynch(Context ctx, AuthData authData) {
            super(authData);
            mCtx = ctx;
        }

        @Override
        protected boolean execute(RequestType requestType) {
            boolean success = false;
            // On the main thread nothing is tried and false is returned, because
            // blockingGetAuthToken would block the UI thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                switch (requestType) {
                    case INVALID_TOKEN:
                    case REFRESH_TOKEN:
                        // With no mAuthData, success stays false.
                        if (mAuthData != null) {
                            Account account = AuthConstants.getCurrentAccount(mCtx);
                            if (account != null) {
                                AccountManager am = AccountManager.get(mCtx);

                                String token = am.peekAuthToken(account, "Bearer");
                                am.invalidateAuthToken("eu.trans.old", token);
                                try {
                                    token = am.blockingGetAuthToken(account, "Bearer", true);
                                    // We refresh the authdata with new values
                                    mAuthData.setUserData(account, mCtx);

                                    // An empty access token is treated as an authenticator
                                    // failure, so it ends in the catch below and returns false.
                                    if (TextUtils.isEmpty(mAuthData.accessToken)) {
                                        throw new AuthenticatorException("Empty access token");
                                    }

                                    // The headers are built from token_type and access_token, the
                                    // same keys RefreshAuthHeadersCommand uses.
                                    Map<String, String> headers = new HashMap<String, String>();
                                    headers.put("token_type", mAuthData.tokenType);
                                    headers.put("access_token", mAuthData.accessToken);
                                    RequestBuilder.RequestHeadersCustom authHeaders = new RequestBuilder.RequestHeadersCustom(headers);
                                    ((ITransRequest) mRequest).setAuthenticationHeaders(authHeaders
                                            .prepareHeaders());

                                    // We refresh auth data for the user
                                    ICommand command = refreshUserDataCommand();
                                    // The command chosen by the subclass writes the new tokens to
                                    // the matching user record.
                                    command.execute();
                                    success = true;
                                    mSuccess = success;
                                } catch (OperationCanceledException e) {
                                    e.printStackTrace();
                                    success = false;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    success = false;
                                } catch (AuthenticatorException e) {
                                    e.printStackTrace();
                                    success = false;
                                }
                            } else {
                                Log.e("trans-authenticator", "No account found");
                                // A missing account returns right away, bypassing the switch's
                                // break.
                                return false;
                            }
                        }
                        break;
                    default:
                        success = false;
                        break;
                }
            }
            return success;
        }

        /**
         * Decides which user record receives the refreshed tokens.
         */
        protected abstract ICommand refreshUserDataCommand();

        public boolean success() {
            return mSuccess;
        }
    }

    /**
     * Stores refreshed tokens on the global current user.
     */
    public static class AuthenticationErrorSynchCurrentUser extends AuthenticationErrorSynch {

        public AuthenticationErrorSynchCurrentUser(Context ctx, AuthData authData) {
            super(ctx, authData);
        }

        @Override
        protected ICommand refreshUserDataCommand() {
            return new RefreshAuthDataCommand.RefreshCurrentUser(mAuthData);
        }
    }

    /**
     * Stores refreshed tokens on the user given to the constructor.
     */
    public static class AuthenticationErrorSynchUserFromDb extends AuthenticationErrorSynch {

        User mUser;

        public AuthenticationErrorSynchUserFromDb(Context ctx, User user, AuthData authData) {
            super(ctx, authData);
            mUser = user;
        }

        @Override
        protected ICommand refreshUserDataCommand() {
            return new RefreshAuthDataCommand.RefreshDbUser(mAuthData, mUser);
        }
    }
}
