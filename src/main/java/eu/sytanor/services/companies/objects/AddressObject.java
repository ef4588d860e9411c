/*
 * Gson data holder for a postal address. SerializedName maps the snake_case keys postal_code and
 * street_address onto camel-case fields, while locality and country bind by their own names. The
 * getters and setters read and write the fields without checks, so any field is null when its key
 * is absent.
 */
package eu.sytanor.services.companies.objects;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.objects.haljson.HalJsonObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AddressObject extends HalJsonObject {

    @SerializedName("postal_code")
    private String postalCode;
    private String locality;
    @SerializedName("street_address")
    private String streetAddress;
    private String country;

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
