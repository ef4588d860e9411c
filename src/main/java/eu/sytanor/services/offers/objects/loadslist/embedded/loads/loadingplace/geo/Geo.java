package eu.sytanor.services.offers.objects.loadslist.embedded.loads.loadingplace.geo;

/**
 * Coordinates of a loading or unloading place: {"latitude": 52.23, "longitude": 21.01}.
 */
public class Geo implements java.io.Serializable {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
