package eu.dorrario.statistics;

import android.content.SharedPreferences;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Reports when users updated after being told their version is unsupported.
 */
public class ApplicationUpdateStats {

    private static final String APPLICATION_UPDATE_SHARED_PREFERENCES = "APPLICATION_UPDATE_UNSUPPORTED_VERSION";
    private static final String EVENT_TYPE = "Update";
    private static final String UNSUPPORTED_VERSION_ACTION = "Unsupported version";
    private static final String APPLICATION_UPDATED_LABEL = "Application updated";
    private static final String INFORMATION_DISPLAYED_LABEL = "Information displayed";
    /**
     * 0 means the notice was never shown; version codes are assumed to be above 0.
     */
    private static final int DEFAULT_VALUE = 0;

    /**
     * Shared preferences used for save last unsupported version of the application
     */
    private static void saveUnsupportedVersionDisplayed(SharedPreferences sharedPreferences, int currentVersionCode) {
        // apply() writes asynchronously, so a read right after may still see the old value.
        sharedPreferences.edit().putInt(APPLICATION_UPDATE_SHARED_PREFERENCES, currentVersionCode).apply();
    }

    private static Observable<Integer> getUnsupportedVersionDisplayed(final SharedPreferences sharedPreferences) {
        // Deferred so the preference is read on subscription, on the io thread.
        return Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                return Observable.just(sharedPreferences.getInt(APPLICATION_UPDATE_SHARED_PREFERENCES, DEFAULT_VALUE));
            }
        });
    }

    /**
     * Method used when get display/dump information about unsupported version of application.
     * This method send events to google statistics system.
     */
    public static void saveAndSendDisplayedStat(SharedPreferences sharedPreferences, int currentVersionCode) {
        // Stores the current code first, so a later start with a higher code counts as an update.
        saveUnsupportedVersionDisplayed(sharedPreferences, currentVersionCode);
        NorteTorStatistics.addGoogleEvent(EVENT_TYPE, UNSUPPORTED_VERSION_ACTION, INFORMATION_DISPLAYED_LABEL, Long.valueOf(DEFAULT_VALUE));
    }


    /**
     * This method used to send event which inform about update application.
     */
    public static void checkAndSendUpdatedStat(final SharedPreferences sharedPreferences, final int currentVersionCode) {
        // No observeOn, so the callback and the event send run on the io thread.
        getUnsupportedVersionDisplayed(sharedPreferences).subscribeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer previousVersionCode) {
                // Example: shown at 40, now 42, so the event is sent. The stored value is then
                // cleared, so one update is counted only once.
                if (previousVersionCode != DEFAULT_VALUE && previousVersionCode < currentVersionCode) {
                    saveUnsupportedVersionDisplayed(sharedPreferences, DEFAULT_VALUE);
                    NorteTorStatistics.addGoogleEvent(EVENT_TYPE, UNSUPPORTED_VERSION_ACTION, APPLICATION_UPDATED_LABEL, Long.valueOf(DEFAULT_VALUE));
                }
            }
        });
    }
}
