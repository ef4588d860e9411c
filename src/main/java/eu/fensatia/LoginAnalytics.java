/*
 * Builds AnalyticsEvent objects for the login flow, each from a fixed category and an action. All
 * but one factory also use a fixed action: createRegistrationEvent takes the action from its
 * caller, and only createErrorUnsuccessfulLoginEvent sets a value. packageNameToAction turns a
 * known client package name into a short action name and passes any other name through. The class
 * holds only static members, and its constructor is private, so it is never instantiated.
 * FunnelActions and the three error constants hold further keys for use in other classes;
 * LOGIN_ERRORS and CATEGORY_ERRORS hold the same string.
 */
package eu.fensatia;

import android.support.v4.util.ArrayMap;

import pl.com.meldalia.analytics.AnalyticsEvent;

public class LoginAnalytics {

    /**
     * Holds only string constants, which Java allows as static members even in this non-static
     * inner class.
     */
    public class FunnelActions{
        static final String LOGIN_WITH_TRANS_ID = "login";
        static final String LOGIN_AS_A_GUEST = "was_guest";
        static final String WITH_A_CLICK_ON_REGISTRATION = "with_registration";
        public static final String WITH_PASSWORD_RECOVERY = "with_password_recovery";
        static final String LOGIN_ERRORS = "login_errors";
        static final String POTENTIAL_BUYER = "potential_buyer";
        public static final String APPLICATION_ABANDONMENT = "abandonment";
    }

    /**
     * Error reason strings with package access, defined here but not used in this class.
     */
    static final String INVALID_AUTHORIZATION = "invalid_authorization";
    static final String USER_NOT_FOUND = "user_not_found";
    static final String USER_NOT_AUTHORIZED = "user_not_authorized";

    /**
     * Event categories; each factory below sets exactly one of them.
     */
    private static final String CATEGORY_ERRORS = "login_errors";
    private static final String CATEGORY_REGISTRATION = "registration";
    private static final String CATEGORY_PASSWORD_RECOVERY = "password_recovery";
    private static final String CATEGORY_LOGIN = "login";

    private static final String ACTION_TRANS_MESSENGER = "trans_messenger";
    private static final String ACTION_TRANS_EXPRESS = "trans_express";
    private static final String ACTION_TRANS_TASK = "trans_task";

    private static final String ACTION_UNSUCCESSFUL_LOGIN = "unsuccessful_login";

    private static final String ACTION_FROM_PASSWORD_RECOVERY_VIEW = "from_view";
    private static final String ACTION_FROM_PASSWORD_RECOVERY_POPUP = "from_popup";

    private static final String ACTION_LOGIN_AS_A_GUEST = "login_as_a_guest";
    private static final String ACTION_SUCCESSFUL_LOGIN = "successful_login";
    
    /**
     * Keyed by application package name; filled once during class initialization.
     */
    private static final ArrayMap<String, String> applicationPackageActionMap;

    static{
        // Class initialization runs the two static blocks once, in source order, so the map exists
        // before the next block fills it.
        applicationPackageActionMap = new ArrayMap<>();
    }

    static{
        // The map is always empty at this point, so all three entries are added.
        if(applicationPackageActionMap.isEmpty()) {
            applicationPackageActionMap.put("eu.tmapplication", ACTION_TRANS_MESSENGER);
            applicationPackageActionMap.put("eu.trans.transexpress", ACTION_TRANS_EXPRESS);
            applicationPackageActionMap.put("eu.nortetor", ACTION_TRANS_TASK);
        }
    }

    private LoginAnalytics() {
    }

    /**
     * Known package names map to short actions, and any other package passes through as is. For
     * example, "eu.nortetor" gives "trans_task" and "eu.other" gives "eu.other".
     */
    static String packageNameToAction(String applicationPackage){
        // The containsKey check keeps unknown packages from mapping to null; a null package,
        // absent from the map, comes back as null.
        return applicationPackageActionMap.containsKey(applicationPackage) ? applicationPackageActionMap.get(applicationPackage) : applicationPackage;
    }

    static AnalyticsEvent createLoginAsAGuestEvent() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setCategory(CATEGORY_LOGIN).setAction(ACTION_LOGIN_AS_A_GUEST);
        return event;
    }

    static AnalyticsEvent createErrorUnsuccessfulLoginEvent(String value){
        AnalyticsEvent event = new AnalyticsEvent();
        // The only factory that sets a value; every other event keeps AnalyticsEvent's default.
        event.setCategory(CATEGORY_ERRORS).setAction(ACTION_UNSUCCESSFUL_LOGIN).setValue(value);
        return event;
    }

    /**
     * Unlike the other factories, the action here is whatever string the caller passes.
     */
    static AnalyticsEvent createRegistrationEvent(String action) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setCategory(CATEGORY_REGISTRATION).setAction(action);
        return event;
    }

    /**
     * Public, unlike most factories here; it differs from the popup event only in its action,
     * "from_view" against "from_popup".
     */
    public static AnalyticsEvent createPasswordRecoveryFromViewEvent() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setCategory(CATEGORY_PASSWORD_RECOVERY).setAction(ACTION_FROM_PASSWORD_RECOVERY_VIEW);
        return event;
    }

    public static AnalyticsEvent createPasswordRecoveryFromPopupEvent() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setCategory(CATEGORY_PASSWORD_RECOVERY).setAction(ACTION_FROM_PASSWORD_RECOVERY_POPUP);
        return event;
    }

    /**
     * Pairs the login category with the successful-login action, next to the guest-login event
     * that shares the same category.
     */
    static AnalyticsEvent createLoginEvent() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setCategory(CATEGORY_LOGIN).setAction(ACTION_SUCCESSFUL_LOGIN);
        return event;
    }

}
