package eu.dorrario.Log;

import android.util.Log;

/**
 * The libraries' logger: one shared instance writing to the Android log under the "Td2" tag.
 */
public class TransLogger {

    private static final String TAG = "Td2";
    private static final TransLogger instance = new TransLogger();

    public static TransLogger getLogger() {
        return instance;
    }

    public void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
