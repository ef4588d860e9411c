package eu.fensatia;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.serviceauthenticator.TokenAuthenticator;
import eu.sytanor.services.auth.objects.AccessToken;
import eu.sytanor.services.auth.objects.IAuthData;
import eu.sytanor.services.auth.objects.LoginData;
import eu.sytanor.services.drive.objects.UserProfileData;
import eu.sytanor.utils.Helpers;
import eu.sytanor.utils.RequestBroadcastReceiver;
import eu.fensatia.utils.IAuthRequest;
import eu.fensatia.utils.UserStatusHelper;
import eu.dorrario.Log.TransLogger;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.exceptions.OnErrorNotImplementedException;
import rx.functions.Action1;

import trans.transauth.R;

/**
 * Autoryzator konta użytkownika. W zależności od informacji przekazanych przez {@link AccountManager} zostanie uruchomiona
 * aktywność {@link FensaTiaLoginActivity} rejestracji nowego konta użytkownika (metoda {@link #addAccount(AccountAuthenticatorResponse, String, String, String[], Bundle)})
 * lub wykonane zapytanie o refresz tokena do systemu (metoda {@link #getAuthToken}).
 * Na urządzeniu może istnieć tylko jedno konto - próba dodania kolejnego kończy się ostrzeżeniem.
 *
 * @see eu.sytanor.serviceauthenticator.TokenAuthenticator
 */
public class TransAuthenticator extends AbstractAccountAuthenticator {

  /**Kontekst urzycia*/
    private final Context mContext;
    /**Obiek odpowiedzialny za wykonywanie żądań do usługi */
    private final IAuthRequest mRequests;
    /**Indykator auto-logowania http401 */
    private static  boolean autoLogIn = false;
    /** One lock per account for getAuthToken. */
    private static final ConcurrentMap<Account, Object> refreshLocks = new ConcurrentHashMap<>();

    /**
     * Powołanie Autentykatora. Obiekt zwykle powoływany przez {@link FensaTiaService}.
     *
     * @param context Kontekst aplikacji
     * @param authRequest Instancja obiektu realizującego żądania do usługi
     * @see IAuthRequest
     */
  @Inject
    public TransAuthenticator(Context context, IAuthRequest authRequest) {
        // Required by AbstractAccountAuthenticator, which builds its binder from the context.
        super(context);
        mContext=context;
        mRequests=authRequest;
    }
    /**
     * Wykona się przy destrukcji autentykatora
     */
    public void onDestroy(){

    }

    /**
     * Metoda wywoływana z zewnątrz aby umożliwić auto-logowanie (ponowne logowanie po otrzymaniu http401
     * przy odświeżaniu tokena). Nie jest to metoda {@link AbstractAccountAuthenticator}.
     */
    public static void enableAutoLogIn(){
        // The flag is static, so it applies to every authenticator in the process. It is cleared
        // after a successful refresh, or after the single login attempt that follows a 401, so
        // each call allows at most one retry.
        autoLogIn=true;
    }
    /**
     * Sprawdza czy automatyczne logownie/odświeżenie sesji jest włączone
     */
    public static boolean isAutoLoginEnabled(){
        return autoLogIn;
    }
    protected static void disableAutoLogIn(){
        autoLogIn=false;
    }
    /**
     * Ta metoda jest wywyoływna przez {@link AccountManager} gdy uruchominy jest proces dodawnai nowego konta.
     * ZWraca bundle skłądajacy się z intentu uruchamiającego aktywność logującą użytkownika.
     * Jeśli przeprowadzana jest próba dodania drugiego konta na urzadzeniu, intent zawiera informację o błędzie,
     * a użytkownik widzi ostrzeżenie.
     * @throws NetworkErrorException
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        final Intent intent = new Intent(mContext, FensaTiaLoginActivity.class);
        // Only one account is allowed. The returned intent still opens the login activity, but it
        // carries an error code and message and no authenticator response.
        if(AuthConstants.getCurrentAccount(mContext)!=null){
            intent.putExtra(AccountManager.KEY_ERROR_CODE, -1);
            intent.putExtra(AccountManager.KEY_ERROR_MESSAGE, "Account exists");
            // A Toast needs a Looper thread, and addAccount is not guaranteed to run on the main
            // one, so the toast is posted there.
            Handler mainThread=new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.ta_onlyOneAccountWarning, Toast.LENGTH_LONG).show();
                }
            });
        }else {
            // Options go in first so the fixed extras below overwrite any keys of the same name.
            if (options != null) {
                intent.putExtras(options);// dodatkowe parametry
            }
            intent.putExtra("eu.trans.old", accountType);
            intent.putExtra("IS_ADDING_ACCOUNT", true);
            intent.putExtra("TOKEN_TYPE", authTokenType);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        }
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    /**
     * Metoda wywoływana przez {@link AccountManager} przy pobieraniu tokena.
     * Jeśli konto ma refresh token, nowy token jest pobierany na jego podstawie, w przeciwnym razie
     * wykonywane jest logowanie.
     *
     * @param response The response token
     * @param account Tokenowane konto
     * @param authTokenType Typ identyfikujący token
     * @param options Dodatkonwe parametry
     * @return Bundle z danymi tokena; pusty, gdy refresh token jest nieważny.
     * @throws NetworkErrorException Nie udało się pobrać tokena
     * @see eu.sytanor.serviceauthenticator.TokenAuthenticator
     */
    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType,final Bundle options) throws NetworkErrorException {
        // The server takes each refresh token once, so the refreshes of one account run one at a
        // time, and one that waited while another used the refresh token it saw answers with the
        // account's new token.
        final AccountManager am=AccountManager.get(mContext);
        String seenRefToken = am.getUserData(account, "REFRESH_TOKEN");
        Object lock = new Object();
        Object held = refreshLocks.putIfAbsent(account, lock);
        synchronized (held != null ? held : lock) {
            String token = am.peekAuthToken(account, "Bearer");
            String refToken = am.getUserData(account, "REFRESH_TOKEN");
            if (!TextUtils.isEmpty(seenRefToken) && !seenRefToken.equals(refToken) && !TextUtils.isEmpty(token)) {
                return crateBundleFromAuthorizationData(account, new AccessToken(token, 0, refToken, "Bearer"));
            }
            return getAuthTokenFromServer(account);
        }
    }

    private Bundle getAuthTokenFromServer(final Account account) throws NetworkErrorException {
        TransLogger.getLogger().d("Getting token");
        final AccountManager am=AccountManager.get(mContext);
        final Bundle result=new Bundle();

        // Same key that crateBundleFromAuthorizationData uses for the refresh token.
        String refToken = am.getUserData(account, "REFRESH_TOKEN");
        final Bundle bundle=result;
        //bypass clasical subscribe to catch unauthroized exception when autoLogIn set
        try {
            if(!TextUtils.isEmpty(refToken)){
                // result is checked right after subscribe returns, so a value counts only if the
                // request emits synchronously on this thread. A later emission leaves result empty
                // and ends in NetworkErrorException.
                mRequests.getTokenByRefreshAndUpdateAccount(account, am).subscribe(new Action1<AccessToken>() {
                    @Override
                    public void call(AccessToken accessToken) {
                        disableAutoLogIn();
                        // An empty access token leaves result empty, and the caller then throws
                        // NetworkErrorException.
                        if (!TextUtils.isEmpty(accessToken.getAccessToken())) {
                            bundle.putAll(crateBundleFromAuthorizationData(account, accessToken));
                            setAuthenticationDataToAccount(am, account, accessToken);
                            requestUserStatus();
                        }
                    }
                }, onGetAccessTokenError(account, am, result));
            }else{
                mRequests.logInRequestAndUpdateAccount(am, account, account.name).subscribe(new Action1<LoginData>() {
                    @Override
                    public void call(LoginData loginData) {
                        if (!TextUtils.isEmpty(loginData.getAccessToken())) {
                            bundle.putAll(crateBundleFromAuthorizationData(account, loginData));
                            setAuthenticationDataToAccount(am,account,loginData);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are rethrown as OnErrorNotImplementedException so that they leave
                        // subscribe and reach the catch below.
                        throw new OnErrorNotImplementedException(throwable);
                    }
                });
            }
        }catch (OnErrorNotImplementedException e){
            // A network failure says nothing about the refresh token, so it stays a network error.
            if(Helpers.isExceptionOfType(e, IOException.class)!=null){
                throw new NetworkErrorException(e);
            }
            // Any other failure, from refresh or from login, is reported as an invalid refresh token. It
            // returns an empty bundle instead of throwing. The access token is left empty and
            // refToken may itself be null here.
            AccessToken token=new AccessToken("",0,refToken,"Bearer");
            invalidRefreshTokenAction(account, token);
            return new Bundle();
        }
        // An empty result means the request gave no usable access token.
        if(result.size()>0)
            return result;
        else{
            TransLogger.getLogger().e("Couldn't get access token");
            throw new NetworkErrorException("Couldn't get access token");
        }
    }

    @NonNull
    private Action1<Throwable> onGetAccessTokenError(final Account account, final AccountManager am, final Bundle result) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // 0 stands for "no HTTP status". Only 401 gets special handling, and everything
                // else is rethrown.
                int responseCode=0;
                if(throwable instanceof HttpException){
                    HttpException exc=(HttpException) throwable;
                    responseCode=exc.code();
                }
                if(responseCode==401){
                    // After a 401 on refresh, one full login with the account name is tried, but
                    // only if enableAutoLogIn was called. It fills the same bundle that
                    // getAuthToken checks.
                    if(autoLogIn){
                        mRequests.logInRequestAndUpdateAccount(am,account,account.name).subscribe(new Action1<LoginData>() {
                            @Override
                            public void call(LoginData loginData) {
                                if(!TextUtils.isEmpty(loginData.getAccessToken())){
                                    result.putAll(crateBundleFromAuthorizationData(account,loginData));
                                    setAuthenticationDataToAccount(am,account,loginData);
                                }
                                // Cleared on both success and failure, so a later 401 needs
                                // enableAutoLogIn again.
                                disableAutoLogIn();

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                disableAutoLogIn();
                                throw new OnErrorNotImplementedException(throwable);
                            }
                        });
                    }else{
                        throw new OnErrorNotImplementedException(throwable);//unauthroised
                    }
                }else{
                    throw new OnErrorNotImplementedException(throwable);
                }
            }
        };
    }

    private void setAuthenticationDataToAccount(AccountManager accountManager,Account account,IAuthData authData){
        // Stored under the fixed type "Bearer", whatever authTokenType was requested. The refresh
        // token is not written here.
        accountManager.setAuthToken(account,"Bearer",authData.getAccessToken());
    }

    /**
     * AccounntManager.getAuthToken powinno zwrócić bundle zawierajacy te wartości
     */
    private Bundle crateBundleFromAuthorizationData(Account account, IAuthData loginData) {
        // AccountManager.getAuthToken callers read the first three keys. REFRESH_TOKEN goes along
        // as an extra.
        final Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, loginData.getAccessToken());
        result.putString("REFRESH_TOKEN", loginData.getRefreshToken());
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        return null;
    }
    /**
     * Powiadomienie innych usług że refresh token wygasł
     */
    protected void invalidRefreshTokenAction(Account account, AccessToken token){
        // Sent twice: as a sticky event, so subscribers that register later still receive it, and
        // as a local broadcast in the form the app's RequestBroadcastReceiver listens for (action,
        // account name as idUser, int type).
        EventBus.getDefault().postSticky(new TokenAuthenticator.EventInvalidRefreshToken(RequestBroadcastReceiver.Type.INVALID_REFRESH_TOKEN_TYPE));
        Intent invRefToken=new Intent("eu.jalrefen.RequestBroadcastReceiver");
        invRefToken.putExtra("token", token.getAccessToken());
        invRefToken.putExtra("idUser", account.name);
        invRefToken.putExtra("type", RequestBroadcastReceiver.INVALID_REFRESH_TOKEN_TYPE);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(invRefToken);
    }
    /*--------------------------------------------DRIVE DATA REQUESTS & SERWICES DEMAND------------------------------*/

    private void requestUserStatus() {
        final AccountManager am=AccountManager.get(mContext);
        // Looks up the current account, not the account passed to getAuthToken.
        final Account account = AuthConstants.getCurrentAccount(am);
        UserStatusListener userStatusListener=new UserStatusListener();
        // Asynchronous. It completes after getAuthToken has returned and does not change the token
        // result.
        mRequests.getProfileDataAsync(account.name,userStatusListener);
    }

    private class UserStatusListener implements Callback<RestResponse<UserProfileData>>{

        @Override
        public void onResponse(Call<RestResponse<UserProfileData>> call, Response<RestResponse<UserProfileData>> response) {
            // body() is null for an unsuccessful response. That exception, like any thrown by
            // updateUserStatus, is only logged.
            try {
                UserStatusHelper.updateUserStatus(mContext, response.body().getData());
            }catch (Exception e){
                TransLogger.getLogger().e(e);
            }
        }

        @Override
        public void onFailure(Call<RestResponse<UserProfileData>> call, Throwable t) {
            TransLogger.getLogger().e(t);
        }
    }
}
