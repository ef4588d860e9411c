/*
 * Employee record with public fields for Gson, in which the flags, names, mobile number and dates
 * use snake_case keys and the other fields keep their Java names. SearchedTransUser and
 * TransUserData both extend it.
 */
package eu.sytanor.services.drive.objects;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.objects.Timestamp;

public class Employee {

    public int id;
    @SerializedName("trans_id")
    public String transId;

    /**
     * These booleans default to false when their key is absent from the JSON.
     */
    @SerializedName("is_driver")
    public boolean isDriver;
    @SerializedName("is_moderator")
    public boolean isModerator;

    @SerializedName("given_name")
    public String givenName;
    @SerializedName("family_name")
    public String familyName;
    public String email;
    public String language;
    public String telephone;
    @SerializedName("mobile_telephone")
    public String mobileTelephone;
    @SerializedName("last_login_date")
    public Timestamp lastLoginDate;
    @SerializedName("registration_date")
    public Timestamp registrationDate;
    public boolean hidden;
    public boolean entitled;


}
