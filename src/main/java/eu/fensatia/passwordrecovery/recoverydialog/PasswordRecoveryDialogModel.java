/*
 * Implements the recovery dialog's model on top of an auth service and a connection verifier. One
 * method reports whether any network is available, and the other sends the recovery request and
 * shifts its delivery onto the Android main thread.
 */
package eu.fensatia.passwordrecovery.recoverydialog;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.auth.RxAuthService;
import eu.sytanor.services.auth.objects.LoginBody;
import eu.dorrario.network.interfaces.IConnectionVerifier;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PasswordRecoveryDialogModel implements IPasswordRecoveryDialog.Model {
    RxAuthService mAuthService;
    IConnectionVerifier mConnectionVerifier;

    public PasswordRecoveryDialogModel(RxAuthService mAuthService, IConnectionVerifier connectionVerifier) {
        this.mAuthService = mAuthService;
        this.mConnectionVerifier = connectionVerifier;
    }

    @Override
    public Observable<RestResponse<List<String>>> sendRecoveryEmailRequestAsync(String emailOrTransId) {
        // The input goes into the first field of a LoginBody, with the other two left null. The
        // request is subscribed on a new thread, and its result or error is delivered on the
        // Android main thread, so the presenter's callbacks can update views directly.
        return mAuthService.recoveryPassword(new LoginBody(emailOrTransId, null, null))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public boolean isConnectionActive() {
        // Only reports whether some network is available. It does not show that the server can be
        // reached, so request errors are still possible.
        return mConnectionVerifier.isAnyNetworkConnectionAvailable();
    }
}
