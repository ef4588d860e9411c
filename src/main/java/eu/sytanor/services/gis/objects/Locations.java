/*
 * Holds the list of Location entries parsed from a place-search response.
 */
package eu.sytanor.services.gis.objects;

import java.util.ArrayList;

public class Locations {

    private ArrayList<Location> locations;

    public ArrayList<Location> getLocations() {
        return locations;
    }
}
