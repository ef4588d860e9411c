/*
 * Address holder with public fields, where Gson maps the postal_code and street_address JSON keys
 * onto the camel-case fields.
 */
package eu.sytanor.services.drive.objects;

import com.google.gson.annotations.SerializedName;

public class AddressData {
    public String country;
    public String locality;
    @SerializedName("postal_code")
    public String postalCode;
    @SerializedName("street_address")
    public String streetAddress;
}
