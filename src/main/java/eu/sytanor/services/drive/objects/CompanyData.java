/*
 * Company record with public fields for Gson, in which SerializedName maps the snake_case JSON
 * keys onto camel-case fields and the address nests as an AddressData object.
 */
package eu.sytanor.services.drive.objects;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.objects.Timestamp;

public class CompanyData {

    /**
     * Fields without an annotation, such as id, url and email, use the same key in JSON as in
     * Java.
     */
    public int id;
    @SerializedName("vat_id")
    public String vatId;
    @SerializedName("legal_name")
    public String legalName;
    @SerializedName("native_name")
    public String nativeName;
    @SerializedName("short_name")
    public String shortName;
    @SerializedName("short_native_name")
    public String shortNativeName;
    public String url;
    public String email;
    public String telephone;
    @SerializedName("fax_number")
    public String faxNumber;
    public AddressData address;
    @SerializedName("registration_date")
    public Timestamp registrationDate;
    @SerializedName("establishment_date")
    public Timestamp establishmentDate;
}
