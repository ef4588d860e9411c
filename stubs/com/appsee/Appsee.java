// Stand-in for Appsee (session recording analytics): the app's calls only; records the screens,
// events and user id it is given in memory and in the log, records and sends nothing else.
package com.appsee;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Appsee {
    private static final String TAG = "Appsee";
    private static final int MAX_RECORDS = 100;

    /** The last calls, oldest first, as "call: value". */
    public static final List<String> records = new ArrayList<String>();

    public static void start(String apiKey) {
        record("start: " + apiKey);
    }

    public static void startScreen(String screenName) {
        record("startScreen: " + screenName);
    }

    public static void setUserId(String userId) {
        record("setUserId: " + userId);
    }

    public static void addEvent(String eventName) {
        record("addEvent: " + eventName);
    }

    private static void record(String call) {
        Log.i(TAG, call);
        synchronized (records) {
            records.add(call);
            if (records.size() > MAX_RECORDS) {
                records.remove(0);
            }
        }
    }
}
