/*
 * Builds the recovery dialog model on demand. The static create() wires the module and the two
 * providers together, and the constructor only stores them. Each get() then pulls an auth service
 * and a connection verifier from the providers and passes them to the module's provider method.
 * Whether successive models share those dependencies depends on the providers handed in.
 */
package eu.fensatia.passwordrecovery.recoverydialog;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.services.auth.RxAuthService;
import eu.dorrario.network.interfaces.IConnectionVerifier;

import javax.inject.Provider;

public final class DIPasswordRecoveryDialogModule_ProvidePasswordRecoveryDialogModelFactory implements Factory<IPasswordRecoveryDialog.Model> {
    private final DIPasswordRecoveryDialogModule module;
    private final Provider<RxAuthService> rxAuthServiceProvider;
    private final Provider<IConnectionVerifier> connectionVerifierProvider;

    public DIPasswordRecoveryDialogModule_ProvidePasswordRecoveryDialogModelFactory(DIPasswordRecoveryDialogModule module, Provider<RxAuthService> rxAuthServiceProvider, Provider<IConnectionVerifier> connectionVerifierProvider) {
        // These asserts run only when Java assertions are enabled; otherwise the arguments are
        // stored unchecked.
        assert module != null;
        this.module = module;
        assert rxAuthServiceProvider != null;
        this.rxAuthServiceProvider = rxAuthServiceProvider;
        assert connectionVerifierProvider != null;
        this.connectionVerifierProvider = connectionVerifierProvider;
    }

    @Override
    public IPasswordRecoveryDialog.Model get() {
        // A null result from the module method raises a NullPointerException with this message
        // instead of being handed to the caller.
        return Preconditions.checkNotNull(
                module.providePasswordRecoveryDialogModel(rxAuthServiceProvider.get(), connectionVerifierProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point used to wire this factory; it adds nothing beyond calling the
     * constructor.
     */
    public static Factory<IPasswordRecoveryDialog.Model> create(DIPasswordRecoveryDialogModule module, Provider<RxAuthService> rxAuthServiceProvider, Provider<IConnectionVerifier> connectionVerifierProvider) {
        return new DIPasswordRecoveryDialogModule_ProvidePasswordRecoveryDialogModelFactory(module, rxAuthServiceProvider, connectionVerifierProvider);
    }
}
