/*
 * Sends app usage statistics to Google Analytics, Appsee and Apptentive through one set of static
 * methods. initialize must run first because it creates the shared Tracker; every Google method
 * checks it for null and only writes a debug log when it is missing. setCurrentUserParams then
 * stores the user id, phone and email in static fields. createEvent attaches all three to every
 * event as custom dimensions, while screen views carry only the id. Screen, tab, fragment and
 * activity changes set a prefixed screen name before sending a screen view, and most methods also
 * register an Apptentive event and return its result.
 */
package eu.dorrario.statistics;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.appsee.Appsee;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.dorrario.Log.TransLogger;
import eu.dorrario.feedback.TransApptentive;

import java.util.Map;

public class NorteTorStatistics {
    public final static String EVENT_TYPE_CLICK = "Click";
    public final static String EVENT_TYPE_TIME_INTERVAL = "Time Interval";
    public final static String EVENT_TYPE_POP_UP = "PopUp";
    public final static String EVENT_TYPE_TRANSACTION = "Transaction";
    public final static String EVENT_TYPE_LOGOUT = "Logout";
    public final static String EVENT_TYPE_SEND_STATS = "TrafficStats";
    public final static String EVENT_TYPE_SEND_MESSAGES = "SendMessages";
    /**
     * Shared Google Analytics tracker. It stays null until initialize creates it, and every Google
     * call below returns early while it is null.
     */
    private static Tracker sTracker;

    /**
     * Custom dimension slots in the Analytics property: 1 carries the user id on both events and
     * screen views, while 4 and 5 carry phone and email on events only.
     */
    private static final int USER_ID_CUSTOM_DIMENSION_INDEX = 1;
    private static final int USER_PHONE_CUSTOM_DIMENSION_INDEX = 4;
    private static final int USER_EMAILS_CUSTOM_DIMENSION_INDEX = 5;

    /**
     * User values copied in by setCurrentUserParams and read by createEvent and the screen-view
     * builders. They are null until that call, so hits sent earlier pass null for these
     * dimensions.
     */
    private static String sTrackerTransId;
    private static String sTrackerPhone;
    private static String sTrackerEmail;

    /**
     * Initialise the statistics keepers
     */
    public static void initialize(Context context, int googleAnalyticsXmlConfig) {
        try {
            /**
             * Initialize google analytics from the given xml configuration
             */
            sTracker = GoogleAnalytics.getInstance(context).newTracker(googleAnalyticsXmlConfig);
            sTracker.enableAutoActivityTracking(true);
            sTracker.enableAdvertisingIdCollection(true);
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }
    }


    /**
     * Return google analytics track for calling specific sending messages
     */
    public static Tracker getTracker() {
        return sTracker;
    }

    /**
     * For a button text of "Send", this sends a Google event with category "Navigation Button",
     * action "Click", label "Send" and value 0, which addGoogleEvent also forwards to Appsee. It
     * then registers the Apptentive event "Click - Send" and returns that call's result.
     */
    public static Boolean addButtonClickEvent(Activity activity, String buttonCalledText) {
        addGoogleEvent("Navigation Button", "Click", buttonCalledText, 0);
        return TransApptentive.registerEvent(activity, String.format("Click - %s", buttonCalledText));

    }

    /**
     * Function to log user interface changes in fragment via the linked statistics services
     * in this case: google analytics, appsee and apptentive
     */
    public static Boolean changeFragment(Activity activity, Fragment fragment) {
        //Log screen viewed to google analytics and appsee
        sendGoogleFragmentChange(fragment);
        // Appsee gets the simple class name while Google Analytics and Apptentive get the fully
        // qualified name, so the same fragment appears under different names in each service.
        setAppSeeStartScreen(fragment.getClass().getSimpleName());
        //Log screen view in apptentive
        return TransApptentive.registerEvent(activity, String.format("Fragment start - %s", fragment.getClass().getName()));
    }

    /**
     * Function to log user interface changes in activity tabs via the linked statistics services
     * in this case: google analytics and apptentive
     */
    public static Boolean tabSelected(Activity activity, String selectedTabName) {
        // A null activity returns false before anything is reported, so neither Google nor
        // Apptentive sees the tab change.
        if (activity == null) {
            return false;
        }
        //Log screen viewed to google analytics
        sendGoogleTabPageChange(selectedTabName);
        //Log screen view in apptentive
        return TransApptentive.registerEvent(activity, String.format("Tab selected - %s", selectedTabName));
    }

    /**
     * Fragment time show stats
     */
    public static void addFragmentShowTime(Fragment fragment, long timeShown) {
        // The show time is sent as an ordinary event built by createEvent, not a timing hit:
        // category "Fragment", action "ShowTime", the class name as label and the milliseconds as
        // value.
        addGoogleTiming("Fragment", "ShowTime", timeShown, fragment.getClass().getName());
        TransLogger.getLogger().d(String.format("Fragment show time: %s  - %d ms", fragment.getClass().getName(), timeShown));
    }

    /**
     * With no tracker this returns before storing anything, so the static fields and the Appsee
     * user id also stay unchanged.
     */
    public static void setCurrentUserParams(String currentUser, String phone, String email) {
        if (sTracker == null) {
            TransLogger.getLogger().d("Tracker is null");
            return;
        }
        // "&uid" is the Analytics user id parameter; setting it on the tracker attaches it to hits
        // sent afterwards.
        sTracker.set("&uid", currentUser);
        sTrackerTransId = currentUser;
        sTrackerEmail = email;
        sTrackerPhone = phone;
        Appsee.setUserId(currentUser);
    }

    /**
     * Starts Appsee with the given API key, errors are only logged
     */
    public static void startAppSee(String appSeeAPIKey) {
        try {
            Appsee.start(appSeeAPIKey);
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }
    }


    /**
     * Reports a screen change to Appsee, errors are only logged
     */
    public static void setAppSeeStartScreen(String startScreenName) {
        try {
            Appsee.startScreen(startScreenName);
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }
    }

    /**
     * Logs Appsee events, errors are only logged
     */
    public static void addAppSeeEvent(String eventName) {
        try {
            Appsee.addEvent(eventName);
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }
    }

    /**
     * Public function that handles events for google and appsee services
     */
    public static void addGoogleEvent(String category, String action, String label, long value) {
        if (sTracker == null) {
            TransLogger.getLogger().d("Tracker is null");
            return;
        }
        try {
            sTracker.send(createEvent(category, action, label, value));
            // Example: ("Navigation Button", "Click", "Send", 0) gives "Navigation Button - Click
            // - Send - 0", used both as the Appsee event name and as the info log line.
            String loadedEvent = category + " - " + action + " - " + label + " - " + value;

            // Appsee is reached only after the Google send returns, since an exception from send
            // jumps straight to the catch.
            Appsee.addEvent(loadedEvent);
            TransLogger.getLogger().i(loadedEvent);
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }
    }

    /**
     * Function used to track when fragment is used for Google Analytics
     */
    private static void sendGoogleFragmentChange(Fragment fragment) {
        if (sTracker == null) {
            TransLogger.getLogger().d("Tracker is null");
            return;
        }
        try {
            // The screen name is set on the shared tracker itself, so it stays in effect for later
            // hits until another screen name is set.
            sTracker.setScreenName("Fragment~" + fragment.getClass().getName());
            sTracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(USER_ID_CUSTOM_DIMENSION_INDEX, sTrackerTransId)
                    .build());
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }
    }

    private static void sendGoogleTabPageChange(String selectedTabName) {
        if (sTracker == null) {
            TransLogger.getLogger().d("Tracker is null");
            return;
        }
        try {
            sTracker.setScreenName("TabPage~" + selectedTabName);
            sTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(USER_ID_CUSTOM_DIMENSION_INDEX, sTrackerTransId).build());
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }
    }

    /**
     * Logs the activity start
     */
    public static boolean addActivityStart(Activity activity) {
        // Returns false when the tracker is missing or a call throws. In both cases Apptentive's
        // onActivityStart is skipped, because it comes after the Google send.
        boolean result = false;

        if (sTracker == null) {
            TransLogger.getLogger().d("Tracker is null");
            return result;
        }

        try {
            sTracker.setScreenName("Activity Start~" + activity.getClass().getName());
            sTracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(USER_ID_CUSTOM_DIMENSION_INDEX, sTrackerTransId)
                    .build());

            TransApptentive.onActivityStart(activity);
            return TransApptentive.registerEvent(activity, String.format("ActivityStart - %s", activity.getClass().getName()));
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }
        return result;
    }

    /**
     * Logs the activity stop
     */
    public static boolean addActivityStop(Activity activity) {
        // Same flow as addActivityStart: a missing tracker or an exception returns false and skips
        // both Apptentive stop calls.
        boolean result = false;
        if (sTracker == null) {
            TransLogger.getLogger().d("Tracker is null");
            return result;
        }
        try {
            String screenClass = activity.getClass().getName();
            sTracker.setScreenName("Activity Stop~" + screenClass);
            sTracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(USER_ID_CUSTOM_DIMENSION_INDEX, sTrackerTransId)
                    .build());
            TransApptentive.onActivityStop(activity);
            return TransApptentive.registerEvent(activity, String.format("ActivityStop - %s", screenClass));
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }
        return result;
    }

    private static void addGoogleTiming(String category, String action, long value, String lable) {
        if (sTracker == null) {
            TransLogger.getLogger().d("Tracker is null");
            return;
        }
        try {
            sTracker.send(createEvent(category, action, lable, value));
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }
    }

    /**
     * Builds the hit map for an event, attaching the three user dimensions from the static fields
     * as they are at call time.
     */
    private static Map<String, String> createEvent(String category, String action, String lable, long value) {
        return new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(lable)
                .setValue(value)
                .setCustomDimension(USER_ID_CUSTOM_DIMENSION_INDEX, sTrackerTransId)
                .setCustomDimension(USER_PHONE_CUSTOM_DIMENSION_INDEX, sTrackerPhone)
                .setCustomDimension(USER_EMAILS_CUSTOM_DIMENSION_INDEX, sTrackerEmail)
                .build();
    }

}
