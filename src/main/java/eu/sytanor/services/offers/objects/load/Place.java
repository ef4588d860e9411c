package eu.sytanor.services.offers.objects.load;

import eu.sytanor.services.offers.objects.loadslist.embedded.loads.loadingplace.address.Address;
import eu.sytanor.services.offers.objects.loadslist.embedded.loads.loadingplace.geo.Geo;

/**
 * Loading or unloading place of a load: {"address": {...}, "geo": {...}}, the same shape as the
 * older LoadingPlace.
 */
public class Place {
    private Address address;
    private Geo geo;

    public Address getAddress() {
        return address;
    }

    public Geo getGeo() {
        return geo;
    }
}
