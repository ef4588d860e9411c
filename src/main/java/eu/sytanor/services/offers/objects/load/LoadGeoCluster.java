package eu.sytanor.services.offers.objects.load;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.objects.RelativeObject;

/**
 * One geo cluster of loads, a GeoJSON feature: a point geometry, properties with the number of
 * loads and the radius, and (moved out of "_links" by LoadsTypeAdapterFactory) the link to its
 * first load and to the list of its loads.
 */
public class LoadGeoCluster {
    public Geometry geometry;
    public Properties properties;
    @SerializedName("first_item")
    public RelativeObject<Long> firstItem;
    public RelativeObject<String> loads;

    /**
     * {"type": "Point", "coordinates": [longitude, latitude]}.
     */
    public static class Geometry {
        public String type;
        public double[] coordinates;
    }
}
