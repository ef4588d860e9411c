package eu.sytanor.services.offers.objects.sorting;

/**
 * The point that loads are sorted by distance from: {"latitude": 52.23, "longitude": 21.01}.
 */
public class Coords
{
    private double latitude;
    private double longitude;

    public Coords(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
