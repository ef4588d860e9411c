package eu.sytanor.services.offers.objects.load;

/**
 * Radius of a geo cluster: {"value": 12.5, "unit": "km"}.
 */
public class Radius {
    private float value;
    private String unit;

    public float getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
