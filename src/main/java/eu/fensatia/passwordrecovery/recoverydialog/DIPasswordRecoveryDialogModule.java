/*
 * Supplies the recovery dialog's model and presenter. The model is built from an auth service and
 * a connection verifier, and the presenter is built from that model plus the email and trans-id
 * validators, so presenter creation always asks for a model first.
 */
package eu.fensatia.passwordrecovery.recoverydialog;

import android.support.annotation.Nullable;

import dagger.Module;
import dagger.Provides;

import eu.sytanor.services.auth.RxAuthService;
import eu.fensatia.dagger.qualifier.AuthQualifier;
import eu.dorrario.network.interfaces.IConnectionVerifier;
import eu.dorrario.validation.EmailValidation;
import eu.dorrario.validation.TransIdValidation;

@Module
public class DIPasswordRecoveryDialogModule {

    @Provides
    public IPasswordRecoveryDialog.Presenter providePasswordRecoveryDialogPresenter(IPasswordRecoveryDialog.Model model,
                                                                                    EmailValidation emailValidation,
                                                                                    TransIdValidation transIdValidation) {
        return new PasswordRecoveryDialogPresenter(model, emailValidation, transIdValidation);
    }

    @Provides
    public IPasswordRecoveryDialog.Model providePasswordRecoveryDialogModel(@AuthQualifier @Nullable RxAuthService rxAuthService,
                                                                            IConnectionVerifier connectionVerifier) {
        return new PasswordRecoveryDialogModel(rxAuthService, connectionVerifier);
    }
}
