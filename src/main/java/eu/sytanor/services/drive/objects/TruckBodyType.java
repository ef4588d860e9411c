/*
 * Read-only body-type entry that Gson fills from the id, label and offer_id keys, with no setters
 * or constructor declared.
 */
package eu.sytanor.services.drive.objects;

import com.google.gson.annotations.SerializedName;

public class TruckBodyType {

    @SerializedName("id")
    int idTruckBodyType;

    @SerializedName("label")
    String name;

    @SerializedName("offer_id")
    String code;

    public int getIdTruckBodyType() {
        return idTruckBodyType;
    }


    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
