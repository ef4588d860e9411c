/*
 * Gson model of a routing response: the status code and message, a route summary, the route
 * geometry and the via points, with each point held as a Double array. Gson fills the fields by
 * their SerializedName keys, while status matches its JSON key directly. Only status and message
 * have setters.
 */
package eu.sytanor.services.osrm.objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ViarouteResponse {

    private int status;
    @SerializedName("status_message")
    private String statusMessage;
    @SerializedName("route_summary")
    private RouteSummary routeSummary;
    @SerializedName("route_geometry")
    private List<Double[]> routeGeometry;
    @SerializedName("via_points")
    private List<Double[]> viaPoints;

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public RouteSummary getRouteSummary() {
        return routeSummary;
    }

    public List<Double[]> getRouteGeometry() {
        return routeGeometry;
    }

    public List<Double[]> getViaPoints() {
        return viaPoints;
    }
}
