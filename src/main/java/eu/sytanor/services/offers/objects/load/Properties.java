/*
 * Holds a count and a Radius as Gson reads them. total_items maps to totalItems, which is 0 when
 * absent, and radius binds by field name.
 */
package eu.sytanor.services.offers.objects.load;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Properties {
    @SerializedName("total_items")
    private int totalItems;

    private Radius radius;

    public Radius getRadius() {
        return radius;
    }

    public void setRadius(Radius radius) {
        this.radius = radius;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }
}
