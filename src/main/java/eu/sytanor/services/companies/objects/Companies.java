/*
 * Gson model of one company, extending HalJsonObject. SerializedName maps the snake_case name and
 * VAT keys to fields, while the address, telephone, id and email bind by field name. It is the
 * body type of the getCompany calls in both companies service interfaces. The accessors are plain,
 * with no validation or copying.
 */
package eu.sytanor.services.companies.objects;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.objects.haljson.HalJsonObject;

public class Companies extends HalJsonObject {

    /**
     * Package-private, unlike the other fields. It binds the nested "address" object into an
     * AddressObject and stays null when the key is missing.
     */
    AddressObject address;
    @SerializedName("vat_id")
    private String vatId;
    private String telephone;
    /**
     * Primitive int, so a missing or null "id" leaves 0, and 0 cannot be told apart from an absent
     * id.
     */
    private int id;
    @SerializedName("legal_name")
    private String legalName;
    @SerializedName("short_name")
    private String shortName;
    @SerializedName("native_name")
    private String nativeName;
    @SerializedName("short_native_name")
    private String shortNativeName;
    private String email;

    public AddressObject getAddress() {
        return address;
    }

    public void setAddress(AddressObject address) {
        this.address = address;
    }

    public String getVatId() {
        return vatId;
    }

    public void setVatId(String vatId) {
        this.vatId = vatId;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLegalName() {
        return legalName;
    }

    public void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getNativeName() {
        return nativeName;
    }

    public void setNativeName(String nativeName) {
        this.nativeName = nativeName;
    }

    public String getShortNativeName() {
        return shortNativeName;
    }

    public void setShortNativeName(String shortNativeName) {
        this.shortNativeName = shortNativeName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
