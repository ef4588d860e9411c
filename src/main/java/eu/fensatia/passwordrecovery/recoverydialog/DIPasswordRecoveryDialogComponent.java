/*
 * Declares the subcomponent that joins the validation, network and recovery-dialog bindings and
 * fills the injected fields of the recovery dialog fragment.
 */
package eu.fensatia.passwordrecovery.recoverydialog;

import dagger.Subcomponent;

import eu.dorrario.network.DINetworkModule;
import eu.dorrario.validation.DIValidationModule;

@Subcomponent(modules = {DIValidationModule.class, DINetworkModule.class, DIPasswordRecoveryDialogModule.class})
public interface DIPasswordRecoveryDialogComponent {
    void inject(PasswordRecoveryDialogFragment passwordRecoveryDialogFragment);
}
