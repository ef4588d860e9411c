package eu.sytanor.services.osrm.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Summary of a route: {"total_distance": metres, "total_time": seconds}.
 */
public class RouteSummary {

    @SerializedName("total_distance")
    private int totalDistance;
    @SerializedName("total_time")
    private int totalTime;

    public int getTotalDistance() {
        return totalDistance;
    }

    public int getTotalTime() {
        return totalTime;
    }
}
