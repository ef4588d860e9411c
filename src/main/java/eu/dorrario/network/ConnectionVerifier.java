/*
 * Reports whether the device has an active network that is connected. It asks a
 * ConnectivityManager held through a weak reference, so the verifier does not keep the manager
 * reachable.
 */
package eu.dorrario.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.dorrario.network.interfaces.IConnectionVerifier;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;

public class ConnectionVerifier implements IConnectionVerifier {

    WeakReference<ConnectivityManager> mConnectivityManager;

    public ConnectionVerifier(ConnectivityManager connectivityManager) {
        this.mConnectivityManager = new WeakReference<>(connectivityManager);
    }

    @Override
    public boolean isAnyNetworkConnectionAvailable() {
        // Once the manager has been collected, the check throws instead of answering false.
        if (mConnectivityManager.get() == null) {
            throw new InvalidParameterException("Context is empty");
        }

        NetworkInfo activeNetwork = mConnectivityManager.get().getActiveNetworkInfo();
        //It means device connected via mobile network, wifi, ethernet
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }
}
