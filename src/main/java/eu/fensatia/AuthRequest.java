/*
 * Presents authorization and profile requests behind one IAuthRequest by forwarding each call to
 * one of two injected delegates, unchanged in arguments and result. The login, token-refresh and
 * account-update calls go to the authorization requester, and both profile lookups go to the
 * profile requester. The class keeps no state besides these two delegates.
 */
package eu.fensatia;

import android.accounts.Account;
import android.accounts.AccountManager;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.auth.objects.AccessToken;
import eu.sytanor.services.auth.objects.LoginData;
import eu.sytanor.services.drive.objects.UserProfileData;
import eu.fensatia.utils.IAuthRequest;
import eu.fensatia.utils.IAuthorizationRequest;
import eu.fensatia.utils.IProfileRequest;

import javax.inject.Inject;

import retrofit2.Callback;

import rx.Observable;

public class AuthRequest implements IAuthRequest
{
    /**
     * Receives the login, token-refresh and account-update calls.
     */
    final IAuthorizationRequest authorizationRequests;
    /**
     * Receives both getProfileDataAsync overloads.
     */
    final IProfileRequest profileRequest;

    /**
     * The injector builds this from the bound implementations; AuthRequest_Factory calls this
     * constructor directly.
     */
    @Inject
    public AuthRequest(IAuthorizationRequest authorizationRequests, IProfileRequest profileRequest)
    {
        this.authorizationRequests = authorizationRequests;
        this.profileRequest = profileRequest;
    }

    @Override
    public Observable<RestResponse<LoginData>> logInRequest(String login, String password)
    {
        return authorizationRequests.logInRequest(login, password);
    }

    @Override
    public Observable<AccessToken> getTokenByRefreshAndUpdateAccount(Account authAccount, AccountManager am)
    {
        // The token refresh and the account update both happen inside the delegate; this passes
        // back its Observable as is.
        return authorizationRequests.getTokenByRefreshAndUpdateAccount(authAccount, am);
    }

    @Override
    public Observable<LoginData> logInRequestAndUpdateAccount(AccountManager am, Account account, String loginName)
    {
        return authorizationRequests.logInRequestAndUpdateAccount(am, account, loginName);
    }

    /**
     * Returns nothing; the profile, or a failure, reaches the caller only through the retrofit
     * callback.
     */
    @Override
    public void getProfileDataAsync(LoginData loginData, Callback<RestResponse<UserProfileData>> callback)
    {
        profileRequest.getProfileDataAsync(loginData, callback);
    }

    @Override
    public void getProfileDataAsync(String transId, Callback<RestResponse<UserProfileData>> callback)
    {
        profileRequest.getProfileDataAsync(transId, callback);
    }
}
