/*
 * Declares an AuthScope component that depends on TransAuthenticatorComponent, drawing only on the
 * objects that component exposes through its getters. It adds factory methods for three
 * subcomponents and re-exports the authorization and profile request getters.
 */
package eu.fensatia.dagger;

import dagger.Component;

import eu.fensatia.dagger.scope.AuthScope;
import eu.fensatia.passwordrecovery.recoverydialog.DIPasswordRecoveryDialogComponent;
import eu.fensatia.passwordrecovery.recoverydialog.DIPasswordRecoveryDialogModule;
import eu.fensatia.utils.IAuthorizationRequest;
import eu.fensatia.utils.IProfileRequest;
import eu.dorrario.validation.DIValidationModule;

@AuthScope
@Component(dependencies = TransAuthenticatorComponent.class)
public interface LoginComponent {

    PasswordRecoveryComponent plus();

    /**
     * Both modules are passed explicitly, so callers must create them before requesting this
     * subcomponent.
     */
    DIPasswordRecoveryDialogComponent plus(
            DIValidationModule diValidationModule,
            DIPasswordRecoveryDialogModule diPasswordRecoveryDialogModule);

    FensaTiaLoginActivityComponent plus(FensaTiaLoginActivityModule fensaTiaLoginActivityModule);

    IAuthorizationRequest getAuthorizationRequests();

    IProfileRequest getProfileRequests();
}
