/*
 * Builds the recovery dialog presenter on demand. The constructor stores the module and three
 * providers. Each get() first asks the model provider for a model, then asks for the two
 * validators, and passes all three to the module's presenter method. So every presenter built here
 * triggers a model request, and the model factory in turn pulls the auth service and connection
 * verifier.
 */
package eu.fensatia.passwordrecovery.recoverydialog;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.dorrario.validation.EmailValidation;
import eu.dorrario.validation.TransIdValidation;

import javax.inject.Provider;

public final class DIPasswordRecoveryDialogModule_ProvidePasswordRecoveryDialogPresenterFactory implements Factory<IPasswordRecoveryDialog.Presenter> {
    private final DIPasswordRecoveryDialogModule module;
    private final Provider<IPasswordRecoveryDialog.Model> modelProvider;
    private final Provider<EmailValidation> emailValidationProvider;
    private final Provider<TransIdValidation> transIdValidationProvider;

    public DIPasswordRecoveryDialogModule_ProvidePasswordRecoveryDialogPresenterFactory(DIPasswordRecoveryDialogModule module, Provider<IPasswordRecoveryDialog.Model> modelProvider, Provider<EmailValidation> emailValidationProvider, Provider<TransIdValidation> transIdValidationProvider) {
        // These asserts only guard construction when Java assertions are enabled.
        assert module != null;
        this.module = module;
        assert modelProvider != null;
        this.modelProvider = modelProvider;
        assert emailValidationProvider != null;
        this.emailValidationProvider = emailValidationProvider;
        assert transIdValidationProvider != null;
        this.transIdValidationProvider = transIdValidationProvider;
    }

    @Override
    public IPasswordRecoveryDialog.Presenter get() {
        // The providers are queried in the order model, email validation, trans-id validation,
        // matching the module method's parameters. A null presenter is turned into a
        // NullPointerException carrying this message.
        return Preconditions.checkNotNull(
                module.providePasswordRecoveryDialogPresenter(modelProvider.get(), emailValidationProvider.get(), transIdValidationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point for wiring; it simply forwards to the constructor.
     */
    public static Factory<IPasswordRecoveryDialog.Presenter> create(DIPasswordRecoveryDialogModule module, Provider<IPasswordRecoveryDialog.Model> modelProvider, Provider<EmailValidation> emailValidationProvider, Provider<TransIdValidation> transIdValidationProvider) {
        return new DIPasswordRecoveryDialogModule_ProvidePasswordRecoveryDialogPresenterFactory(module, modelProvider, emailValidationProvider, transIdValidationProvider);
    }
}
