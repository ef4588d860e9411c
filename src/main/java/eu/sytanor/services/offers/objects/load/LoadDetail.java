package eu.sytanor.services.offers.objects.load;

/**
 * A measure of a load (length, height, volume, weight): {"value": 24, "unit": "t"}.
 */
public class LoadDetail {
    private float value;
    private String unit;

    public float getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
