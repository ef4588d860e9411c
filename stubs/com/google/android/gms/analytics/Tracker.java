// Stand-in for the Google Analytics Tracker: the app's calls only; records each hit it is given
// (with the values set on the tracker) in a list and in the log, sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final int MAX_HITS = 100;

    /** The last hits, oldest first. */
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private final Map<String, String> values = new HashMap<String, String>();
    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public synchronized void enableAutoActivityTracking(boolean enabled) {
        values.put("autoActivityTracking", String.valueOf(enabled));
    }

    public synchronized void enableAdvertisingIdCollection(boolean enabled) {
        values.put("advertisingIdCollection", String.valueOf(enabled));
    }

    /** The value goes with every later hit. */
    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public synchronized void setScreenName(String screenName) {
        values.put("screenName", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> recorded = new HashMap<String, String>(values);
        recorded.putAll(hit);
        Log.i("GoogleAnalytics", "tracker " + configResId + " hit " + recorded);
        hits.add(recorded);
        if (hits.size() > MAX_HITS) {
            hits.remove(0);
        }
    }
}
