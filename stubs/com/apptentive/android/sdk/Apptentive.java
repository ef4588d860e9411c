// Stand-in for Apptentive (in-app feedback service): the app's calls only; records what it is given in
// memory and in the log, shows and sends nothing, and receives no messages.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Apptentive {
    private static final String TAG = "Apptentive";
    private static final int MAX_RECORDS = 100;

    /** The last calls, oldest first, as "call: value". */
    public static final List<String> records = new ArrayList<String>();
    public static final Map<String, String> personData = new HashMap<String, String>();

    public static void register(Application application, String apiKey) {
        record("register: " + apiKey);
    }

    /** Returns whether an interaction was shown for the event: never, as nothing is shown here. */
    public static boolean engage(Activity activity, String event) {
        record("engage: " + event);
        return false;
    }

    /** No message is ever received. */
    public static int getUnreadMessageCount() {
        return 0;
    }

    /** No message arrives, so the listener is never called. */
    public static void addUnreadMessagesListener(UnreadMessagesListener listener) {
        record("addUnreadMessagesListener: " + listener);
    }

    public static synchronized void setPersonEmail(String email) {
        personData.put("email", email);
    }

    public static synchronized void setPersonName(String name) {
        personData.put("name", name);
    }

    public static synchronized void addCustomPersonData(String key, String value) {
        personData.put(key, value);
    }

    public static void showMessageCenter(Activity activity) {
        record("showMessageCenter: " + personData);
    }

    private static synchronized void record(String call) {
        Log.i(TAG, call);
        records.add(call);
        if (records.size() > MAX_RECORDS) {
            records.remove(0);
        }
    }
}
