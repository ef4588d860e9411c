package eu.jalrefen.rest;

/**
 * Client ids for each app and the standard HTTPS port, 443.
 */
public class RestConstants {

    /**
     * transMessenger client id
     */
    public static final String TRANS_MESSENGER_CLIENT_ID = "YOUR_CLIENT_ID";


    /**
     * norteTor client id
     */
    public static final String TRANS_TRUCKER_CLIENT_ID = "YOUR_CLIENT_ID";

    /**
     * server port number for https
     */
    public static final int SERVER_HTTPS_PORT = 443;
}
