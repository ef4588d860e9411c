package eu.dorrario.network.interfaces;

/**
 * Interface which should use all class which depends on checking network connection status
 */

public interface IConnectionVerifier {

    /**
     * Method used to detect if the device has any type of running network connection WiFi, Mobile, Ethernet.
     *
     * @return boolean true if an active network connection is detected, false if not
     */

    boolean isAnyNetworkConnectionAvailable();
}
