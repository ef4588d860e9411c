// Stand-in for Firebase Analytics (com.google.firebase.analytics): the app's calls only; records the
// events and user properties it is given in memory and in the log, sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final int MAX_EVENTS = 100;
    private static FirebaseAnalytics instance;

    /** The last events, oldest first: each name with a copy of its parameters. */
    public final List<Map.Entry<String, Bundle>> events = new ArrayList<Map.Entry<String, Bundle>>();
    public final Map<String, String> userProperties = new HashMap<String, String>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Bundle copy = params != null ? new Bundle(params) : new Bundle();
        Log.i(TAG, name + " " + copy);
        events.add(new AbstractMap.SimpleEntry<String, Bundle>(name, copy));
        if (events.size() > MAX_EVENTS) {
            events.remove(0);
        }
    }

    public synchronized void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
        userProperties.put(name, value);
    }

    public static class Param {
        public static final String ITEM_NAME = "item_name";
    }
}
