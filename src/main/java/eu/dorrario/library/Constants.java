/*
 * Shared constants: intent extra keys for receiver data, a debug log tag, and package names of
 * related apps with store links built from them. It also holds class and action names used to
 * address another app's screens.
 */
package eu.dorrario.library;

public class Constants {
    public static final String PARAM_DATA_RECEIVER_TRANS_ID = "receiverTtransId";
    public static final String PARAM_DATA_RECEIVER_FIRST_NAME = "receiverFirstName";
    public static final String PARAM_DATA_RECEIVER_SURNAME = "receiverSurname";
    public static final String PARAM_DATA_RECEIVER_LOAD = "restfitLoad";

    public static final String DEBUG_TAG = "Tm";

    public static final String TRANS_MESSENGER_PACKAGE_NAME = "eu.tmapplication";
    public static final String TRANS_EXPRESS_PACKAGE_NAME = "eu.trans.transexpress";
    public static final String TRANS_SCANNER_PACKAGE_NAME = "eu.transscan";
    /**
     * Each market link is the store's details scheme followed by the matching package constant, so
     * changing a package name also changes its link.
     */
    public static final String TRANS_MESSENGER_MARKET_LINK = "market://details?id="+TRANS_MESSENGER_PACKAGE_NAME;
    public static final String TRANS_EXPRESS_MARKET_LINK = "market://details?id="+TRANS_EXPRESS_PACKAGE_NAME;
    public static final String TRANS_SCANNER_MARKET_LINK = "market://details?id="+TRANS_SCANNER_PACKAGE_NAME;
    public static final String NORTETOR_REQUEST = "eu.nortetor_request";
    public static final String INTENT_FRAGMENT_CHANGE = "fragmentName";
    /**
     * These are fully qualified names in another package, so they must match that app's classes
     * and actions exactly, and the compiler cannot check them.
     */
    public static final String MESSENGER_CONVERSATION_FRAGMENT_NAME = "eu.tmapplication.contacts.ConversationFragment";
    public static final String TRANS_MESSENGER_ACTIVITY_CONVERSATION = "eu.tmapplication.contacts.ActivityConversation";
    public static final String TRANS_MESSENGER_ACTIVITY_CONVERSATION_ACTION = "eu.tmapplication.CONVERSATION";
    public static final String TRANS_MESSENGER_ACTIVITY_SPLASHSCREEN = "eu.tmapplication.library.SplashScreenActivity";
    public static final int TM_VERSION_CODE_WITH_SPLASH_SCREEN_START = 39;
}
