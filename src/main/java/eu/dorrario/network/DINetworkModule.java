/*
 * Dagger module that exposes the connection-check interface, built on the ConnectivityManager the
 * object graph supplies.
 */
package eu.dorrario.network;

import android.net.ConnectivityManager;

import dagger.Module;
import dagger.Provides;

import eu.dorrario.network.interfaces.IConnectionVerifier;

/**
 * Dagger 2 module used for Network.
 */
@Module
public class DINetworkModule {
    public DINetworkModule() {
    }

    @Provides
    public IConnectionVerifier provideIConnectionVerifier(ConnectivityManager connectivityManager) {
        // No scope annotation, so each injection gets a new verifier.
        return new ConnectionVerifier(connectivityManager);
    }
}
