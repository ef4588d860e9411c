package eu.sytanor.services.gis.objects;

/**
 * One place found by the GIS search: {"name": "...", "latitude": 52.23, "longitude": 21.01}.
 */
public class Location {

    private String name;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
