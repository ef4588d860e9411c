package eu.dorrario.statistics;

import android.util.SparseArray;

import java.util.Date;

public class TransStats {

    /**
     * Start times in milliseconds, keyed by the caller's hash code; the map is static, so it is
     * shared by all callers.
     */
    private static SparseArray<Long> mMapOfCurrentlyCalculatedIntervals = new SparseArray<>();

    /**
     * Method which set time for each uniqe one intervall value
     */
    public static void startInterval(int hashCode) {
        // Starting the same key again replaces the earlier start time.
        mMapOfCurrentlyCalculatedIntervals.append(hashCode, new Date().getTime());
    }

    /**
     * Method used to calculate interval time and remove current time record from sparse array. Return time interval as Long value or null
     */
    public static Long getIntervalTimeAndStop(int hashCode) {
        // Returns null when no interval was started for this key or it was already stopped.
        Long startTime = mMapOfCurrentlyCalculatedIntervals.get(hashCode);
        if (null != startTime) {
            long endTime = new Date().getTime();
            // The variable now holds the duration, for example 1000 to 1750 gives 750 ms.
            startTime = endTime - startTime;
            mMapOfCurrentlyCalculatedIntervals.remove(hashCode);
        }
        return startTime;
    }

    /***
     *  Method used to send time interval to google analytics statistics
     */
    public static void sendTimeInterval(String actionName, Long value) {
        // A null value, from a missing interval, sends nothing.
        if (null != value) {
            NorteTorStatistics.addGoogleEvent("Time Interval", actionName, actionName, value);
        }
    }
}
