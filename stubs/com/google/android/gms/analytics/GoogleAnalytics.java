// Stand-in for Google Analytics (com.google.android.gms.analytics): the app's calls only; hands out
// trackers that record the hits they are given, sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource only names the tracker here; nothing is read from it. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
