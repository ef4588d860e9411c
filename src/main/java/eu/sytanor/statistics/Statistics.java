/*
 * Sends timing hits through one static analytics Tracker shared by the whole process. setTrucker
 * must run before addTimingAction; until then the tracker is null, the send throws and the hit is
 * dropped. Failures in either method are printed and never reach the caller.
 */
package eu.sytanor.statistics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class Statistics {

    private static Tracker mTracker;

    public static final String CATEGORY_REQUEST = "Request";

    public static void setTrucker(Tracker tracker) {
        try {
            mTracker = tracker;
            mTracker.enableAutoActivityTracking(true);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void addTimingAction(String common, String label, long duration, String variable) {
        try {
            mTracker.send(createTimingBuilder(common, label, duration, variable));

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Turns the arguments into the parameter map that Tracker.send expects, using the duration as
     * the timing value.
     */
    private static Map<String, String> createTimingBuilder(String category, String label, long time, String variable) {
        return new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setValue(time)
                .setVariable(variable)
                .setLabel(label)
                .build();
    }
}
