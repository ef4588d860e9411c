package eu.fensatia.constants;

/**
 * Google analytics statistics events constants class
 */

public class ConstantsGAStatistics {

    public static final String GUEST_USER_STATISTICS = "Guest has log in";

    /**
     * Used as both action and label of the event logged when the connection notification is
     * posted.
     */
    public static final String LOGOUT_NOTIFICATION_APPEARED = "Logout notification";

}
