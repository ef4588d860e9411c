/*
 * Groups the links attached to a load: offerer, company, contact persons, required truck bodies
 * and type of load. Each is wrapped in a relative-object type whose generic parameter gives the
 * kind of value it holds. Gson fills the fields directly from the annotated or same-named JSON
 * keys, and the accessors only read and write them.
 */
package eu.sytanor.services.offers.objects.load;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.objects.MultipleRelativeObject;
import eu.sytanor.objects.RelativeObject;
import eu.sytanor.objects.RelativeObjectArray;

import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class RelatedItems {
    // The fields are package-private, so classes in this package can read them without going
    // through the getters.
    RelativeObject<Integer> offerer;
    RelativeObject<Integer> company;
    @SerializedName("contact_persons")
    MultipleRelativeObject<Integer> contactPersons;
    @SerializedName("required_truck_bodies")
    RelativeObjectArray<List<String>> requiredTruckBodies;
    @SerializedName("type_of_load")
    RelativeObject<String> typeOfLoad;

    public RelativeObject<Integer> getOfferer() {
        return offerer;
    }

    public void setOfferer(RelativeObject<Integer> offerer) {
        this.offerer = offerer;
    }

    public RelativeObject<Integer> getCompany() {
        return company;
    }

    public void setCompany(RelativeObject<Integer> company) {
        this.company = company;
    }

    public MultipleRelativeObject<Integer> getContactPersons() {
        return contactPersons;
    }

    public void setContactPersons(MultipleRelativeObject<Integer> contactPersons) {
        this.contactPersons = contactPersons;
    }

    public RelativeObjectArray<List<String>> getRequiredTruckBodies() {
        return requiredTruckBodies;
    }

    // Despite the singular name, this assigns the whole requiredTruckBodies object that
    // getRequiredTruckBodies returns.
    public void setRequiredTruckBody(RelativeObjectArray<List<String>> requiredTruckBodies) {
        this.requiredTruckBodies = requiredTruckBodies;
    }

    public RelativeObject<String> getTypeOfLoad() {
        return typeOfLoad;
    }

    public void setTypeOfLoad(RelativeObject<String> typeOfLoad) {
        this.typeOfLoad = typeOfLoad;
    }
}
