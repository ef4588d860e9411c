// Stand-in for Crashlytics (crash reporting, a Fabric kit): the app's calls only; records what it is
// given (the last reports in a list, and in the log) and sends nothing.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final int MAX_REPORTS = 100;

    /** The last reports, oldest first: Throwables, log lines and "key=value" strings. */
    public static final List<Object> reports = new ArrayList<Object>();

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    public String toString() {
        return "Crashlytics(disabled=" + (core != null && core.isDisabled()) + ")";
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
        record(throwable);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
        record(message);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + "=" + value);
        record(key + "=" + value);
    }

    private static void record(Object report) {
        synchronized (reports) {
            reports.add(report);
            if (reports.size() > MAX_REPORTS) {
                reports.remove(0);
            }
        }
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
