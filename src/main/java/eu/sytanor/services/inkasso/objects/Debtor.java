package eu.sytanor.services.inkasso.objects;

/**
 * A debtor on the debt exchange: {"id": 7, "name": "...", "amount": 1200.5, "currency": "EUR"}.
 */
public class Debtor {

    private int id;
    private String name;
    private float amount;
    private String currency;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
