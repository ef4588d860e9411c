/*
 * Dagger factory for the connection-check binding. It keeps the module and a ConnectivityManager
 * provider, and each get() asks the provider for a manager and passes it to the module's provide
 * method.
 */
package eu.dorrario.network;

import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.dorrario.network.interfaces.IConnectionVerifier;

import javax.inject.Provider;

public final class DINetworkModule_ProvideIConnectionVerifierFactory
        implements Factory<IConnectionVerifier> {
    private final DINetworkModule module;

    private final Provider<ConnectivityManager> connectivityManagerProvider;

    public DINetworkModule_ProvideIConnectionVerifierFactory(
            DINetworkModule module, Provider<ConnectivityManager> connectivityManagerProvider) {
        // These asserts run only when Java assertions are enabled; otherwise the arguments are
        // stored without a check.
        assert module != null;
        this.module = module;
        assert connectivityManagerProvider != null;
        this.connectivityManagerProvider = connectivityManagerProvider;
    }

    @Override
    public IConnectionVerifier get() {
        // A null result from the module fails here with a NullPointerException carrying this
        // message.
        return Preconditions.checkNotNull(
                module.provideIConnectionVerifier(connectivityManagerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<IConnectionVerifier> create(
            DINetworkModule module, Provider<ConnectivityManager> connectivityManagerProvider) {
        return new DINetworkModule_ProvideIConnectionVerifierFactory(module, connectivityManagerProvider);
    }
}
