package eu.fensatia.dagger;

import android.accounts.AccountManager;
import android.net.ConnectivityManager;

import dagger.Component;

import eu.sytanor.services.auth.RxAuthService;
import eu.sytanor.services.drive.DriveService;
import eu.fensatia.dagger.qualifier.AuthQualifier;
import eu.fensatia.dagger.scope.AuthServiceSinglegon;
import eu.fensatia.utils.IAuthRequest;
import eu.fensatia.utils.IAuthorizationRequest;
import eu.fensatia.utils.IProfileRequest;

import javax.annotation.Nullable;

/**
 * Network and account bindings of the authenticator, exposed to the login, service and sync
 * adapter components that depend on it.
 */
@AuthServiceSinglegon
@Component(modules = {NetModule.class, TransAuthenticatorModule.class})
public interface TransAuthenticatorComponent {
    IAuthorizationRequest getAuthorizationRequests();

    IProfileRequest getProfileRequests();

    IAuthRequest getAuthRequests();

    @AuthQualifier
    @Nullable
    RxAuthService getRxAuthService();

    ConnectivityManager getConnectivityManager();

    AccountManager getAccountManager();

    @Nullable
    DriveService getDriveService();
}
