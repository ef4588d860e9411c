/*
 * Static wrapper around the Apptentive SDK that registers the app, identifies the user, opens the
 * message center and reports activity, click and fragment events. register must run first, and it
 * also stores a debug flag shared by the event methods. Named events go through registerEvent,
 * which sends them only when that flag is false and logs the result. The plain ActivityStart and
 * ActivityStop engagements bypass that check.
 */
package eu.dorrario.feedback;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;

import eu.dorrario.Log.TransLogger;

public class TransApptentive {
    private static final String STRING_FORMAT_ACTIVITY_START = "ActivityStart - %s";
    private static final String STRING_FORMAT_ACTIVITY_STOP = "ActivityStop - %s";
    private static final String STRING_FORMAT_CLICK = "Click - %s";
    private static final String STRING_FORMAT_FRAGMENT_START = "Fragment start - %s";
    private static final String STRING_FORMAT_SHOW_SOMETHING = "ShowSomething: %s on: %s";

    public static final String TRANS_ID_KEY = "transId";

    /**
     * Set only by register. While it is true, registerEvent sends nothing and returns false.
     */
    private static boolean isDebug = false;

    public static void register(Application application, String appTenTiveAPIKey, boolean isDebug) {
        Apptentive.register(application, appTenTiveAPIKey);
        TransApptentive.isDebug = isDebug;
    }

    public static void addUnreadMessagesListener(UnreadMessagesListener listener) {
        Apptentive.addUnreadMessagesListener(listener);
    }

    public static void onActivityStart(Activity activity) {
        Apptentive.engage(activity, "ActivityStart");
    }

    public static int getUnreadMessageCount() {
        return Apptentive.getUnreadMessageCount();
    }

    public static void onActivityStop(Activity activity) {
        Apptentive.engage(activity, "ActivityStop");
    }

    /**
     * Email, name and the transId custom datum are set before the message center opens, so the
     * conversation carries them.
     */
    public static void showMessageCenter(Activity activity,String userEmail, String userName, String userTransId) {
        Apptentive.setPersonEmail(userEmail);
        Apptentive. setPersonName(userName);
        Apptentive.addCustomPersonData(TRANS_ID_KEY, userTransId);
        Apptentive.showMessageCenter(activity);
    }

    public static void setCurrentUserTransID(String userTransId) {
        Apptentive.addCustomPersonData(TRANS_ID_KEY, userTransId);
    }

    /**
     * Returns the SDK's engage result, or false without calling it in debug mode. The log puts the
     * result first and the event name second, for example "ShowSomething: true on: Click - send".
     */
    public static boolean registerEvent(Activity activity, String eventName) {
        boolean result = false;
        if(isDebug==false) {
            result = Apptentive.engage(activity, eventName);
            TransLogger.getLogger().d(String.format(STRING_FORMAT_SHOW_SOMETHING, String.valueOf(result), eventName));
        }

        return result;
    }

    public static boolean buttonClickEvent(Activity activity, String buttonName) {
        String eventMessage = String.format(STRING_FORMAT_CLICK,buttonName);
        return registerEvent(activity, eventMessage);
    }

    public static boolean changeFragmentEvent(Activity activity,Fragment fragment) {
        // Uses the fragment's fully qualified class name, so each fragment class yields a distinct
        // event name.
        String eventMessage = String.format(STRING_FORMAT_FRAGMENT_START, fragment.getClass().getName());
        return registerEvent(activity, eventMessage);
    }

    /**
     * Engages the plain ActivityStart event, then a per-class one such as "ActivityStart -
     * com.example.MainActivity". Any exception from either step is logged and becomes false
     * instead of propagating.
     */
    public static boolean addActivityStart(Activity activity) {
        try {
            onActivityStart(activity);
            String eventMessage = String.format(STRING_FORMAT_ACTIVITY_START, activity.getClass().getName());
            return registerEvent(activity, eventMessage);
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }

        return false;
    }

    public static boolean addActivityStop(Activity activity) {
        try {
            onActivityStop(activity);
            String eventMessage = String.format(STRING_FORMAT_ACTIVITY_STOP, activity.getClass().getName());
            return registerEvent(activity, eventMessage);
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }

        return false;
    }



}
