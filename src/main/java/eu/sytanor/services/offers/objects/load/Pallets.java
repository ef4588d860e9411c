package eu.sytanor.services.offers.objects.load;

/**
 * Pallets of a load: {"count": 33, "type": "EUR"}.
 */
public class Pallets {
    private int count;
    private String type;

    public int getCount() {
        return count;
    }

    public String getType() {
        return type;
    }
}
